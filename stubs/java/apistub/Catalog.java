// Part of the API server stand-in (see ApiServer): the category and location trees of
// categories.json and locations.json, served as they are, with the lookups the other parts need.
package apistub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Catalog {

    final String categoriesJson;
    final String locationsJson;
    /** Every node by id, in tree order. */
    final Map<Integer, JsonObject> categories = new LinkedHashMap<>();
    final Map<Integer, JsonObject> locations = new LinkedHashMap<>();
    /** Parent id of each node (top level: absent). */
    private final Map<Integer, Integer> categoryParents = new HashMap<>();
    private final Map<Integer, Integer> locationParents = new HashMap<>();
    /** Category id of each category key. */
    final Map<String, Integer> categoryKeys = new HashMap<>();

    Catalog(String categoriesJson, String locationsJson) {
        this.categoriesJson = categoriesJson;
        this.locationsJson = locationsJson;
        index(JsonParser.parseString(categoriesJson).getAsJsonObject().getAsJsonArray("categories"), null,
                categories, categoryParents);
        index(JsonParser.parseString(locationsJson).getAsJsonObject().getAsJsonArray("locations"), null,
                locations, locationParents);
        categories.forEach((id, node) -> categoryKeys.put(node.get("key").getAsString(), id));
    }

    private static void index(JsonArray nodes, Integer parent, Map<Integer, JsonObject> into,
                              Map<Integer, Integer> parents) {
        if (nodes == null) {
            return;
        }
        for (JsonElement element : nodes) {
            JsonObject node = element.getAsJsonObject();
            int id = node.get("id").getAsInt();
            into.put(id, node);
            if (parent != null) {
                parents.put(id, parent);
            }
            index(node.getAsJsonArray("children"), id, into, parents);
        }
    }

    static boolean isLeaf(JsonObject node) {
        return !node.has("children") || node.getAsJsonArray("children").size() == 0;
    }

    static List<Integer> childIds(JsonObject node) {
        List<Integer> ids = new ArrayList<>();
        if (!isLeaf(node)) {
            node.getAsJsonArray("children").forEach(child -> ids.add(child.getAsJsonObject().get("id").getAsInt()));
        }
        return ids;
    }

    /** True when the category is the ancestor or lies below it. */
    boolean inCategory(Integer id, int ancestor) {
        return within(id, ancestor, categoryParents);
    }

    boolean inLocation(Integer id, int ancestor) {
        return within(id, ancestor, locationParents);
    }

    private static boolean within(Integer id, int ancestor, Map<Integer, Integer> parents) {
        for (Integer node = id; node != null; node = parents.get(node)) {
            if (node == ancestor) {
                return true;
            }
        }
        return false;
    }

    /** The ids of the category's children; the top-level ones for null. */
    List<Integer> categoryChildren(Integer id) {
        return children(categories, categoryParents, id);
    }

    List<Integer> locationChildren(Integer id) {
        return children(locations, locationParents, id);
    }

    private static List<Integer> children(Map<Integer, JsonObject> nodes, Map<Integer, Integer> parents, Integer id) {
        List<Integer> ids = new ArrayList<>();
        if (id != null) {
            return nodes.containsKey(id) ? childIds(nodes.get(id)) : ids;
        }
        nodes.keySet().forEach(node -> {
            if (!parents.containsKey(node)) {
                ids.add(node);
            }
        });
        return ids;
    }

    Integer categoryParent(int id) {
        return categoryParents.get(id);
    }

    /** The region a place lies in (the place itself when it is a region). */
    int region(int locationId) {
        Integer parent = locationParents.get(locationId);
        return parent == null ? locationId : region(parent);
    }

    /** The category's vertical (general, vehicles, property, jobs): its own type, else its parent's. */
    String vertical(int categoryId) {
        for (Integer id = categoryId; id != null; id = categoryParents.get(id)) {
            JsonObject node = categories.get(id);
            if (node != null && node.has("type")) {
                return node.get("type").getAsString();
            }
        }
        return "general";
    }

    /** {"id", "name"} of a category or location node, as ads name them. */
    static JsonObject ref(JsonObject node) {
        return ApiServer.obj("id", node.get("id"), "name", node.get("name"));
    }

    /** The node the id names, among the given ones, that is a place to post to; null otherwise. */
    static JsonObject postable(Map<Integer, JsonObject> nodes, Integer id) {
        JsonObject node = id == null ? null : nodes.get(id);
        return node != null && isLeaf(node) && !ApiServer.flag(node, "hidden") && !ApiServer.flag(node, "deactivated")
                ? node : null;
    }
}
