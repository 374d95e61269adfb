// Part of the API server stand-in (see ApiServer): the ads it knows, seeded from
// stubs/data/apistub/ads.json, and the search over them that GET /serp answers.
package apistub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class AdStore {

    /** Results per page of /serp. */
    static final int PAGE_SIZE = 20;

    private final List<JsonObject> ads = new ArrayList<>();
    /** Parent id of each category and location id (top level: absent). */
    private final Map<Integer, Integer> categoryParents = new HashMap<>();
    private final Map<Integer, Integer> locationParents = new HashMap<>();
    /** Category id of each category key. */
    private final Map<String, Integer> categoryKeys = new HashMap<>();

    AdStore(String adsJson, String categoriesJson, String locationsJson) {
        for (JsonElement ad : JsonParser.parseString(adsJson).getAsJsonObject().getAsJsonArray("ads")) {
            ads.add(ad.getAsJsonObject());
        }
        parents(JsonParser.parseString(categoriesJson).getAsJsonObject().getAsJsonArray("categories"), null,
                categoryParents, categoryKeys);
        parents(JsonParser.parseString(locationsJson).getAsJsonObject().getAsJsonArray("locations"), null,
                locationParents, new HashMap<>());
    }

    private static void parents(JsonArray nodes, Integer parent, Map<Integer, Integer> into, Map<String, Integer> keys) {
        if (nodes == null) {
            return;
        }
        for (JsonElement node : nodes) {
            int id = node.getAsJsonObject().get("id").getAsInt();
            if (parent != null) {
                into.put(id, parent);
            }
            keys.put(node.getAsJsonObject().get("key").getAsString(), id);
            parents(node.getAsJsonObject().getAsJsonArray("children"), id, into, keys);
        }
    }

    /** True when node id is the ancestor or lies below it. */
    private static boolean within(Integer id, int ancestor, Map<Integer, Integer> parents) {
        for (Integer node = id; node != null; node = parents.get(node)) {
            if (node == ancestor) {
                return true;
            }
        }
        return false;
    }

    /**
     * GET /serp: the published ads that match the query's text (in the title, any case), category
     * and location (the node or any below it) and ad type, newest first, PAGE_SIZE a page (page
     * from 1); and, on the first page, up to top_ads of the matching top ads.
     */
    synchronized String serp(Map<String, String> query) {
        List<JsonObject> matching = new ArrayList<>();
        for (JsonObject ad : ads) {
            if (matches(ad, query)) {
                matching.add(ad);
            }
        }
        matching.sort(Comparator.comparing((JsonObject ad) -> ad.get("date").getAsString()).reversed());
        int page = Math.max(1, Integer.parseInt(query.getOrDefault("page", "1")));
        JsonArray results = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(matching.size(), page * PAGE_SIZE); i++) {
            results.add(matching.get(i));
        }
        JsonArray topAds = new JsonArray();
        int maxTopAds = page == 1 ? Integer.parseInt(query.getOrDefault("top_ads", "0")) : 0;
        for (JsonObject ad : matching) {
            JsonObject promotions = ad.getAsJsonObject("promotions");
            if (topAds.size() < maxTopAds && promotions != null && promotions.has("top_ad")
                    && promotions.get("top_ad").getAsBoolean()) {
                topAds.add(ad);
            }
        }
        JsonObject serp = new JsonObject();
        serp.add("results", results);
        serp.add("top_ads", topAds);
        serp.add("spotlights", new JsonArray());
        JsonObject answer = new JsonObject();
        answer.add("serp", serp);
        return answer.toString();
    }

    /**
     * GET /verticals/{key}: the first page of the search in the category with that key, with two
     * top ads; null for an unknown key.
     */
    synchronized String vertical(String key) {
        Integer category = categoryKeys.get(key);
        if (category == null) {
            return null;
        }
        Map<String, String> query = new HashMap<>();
        query.put("category", String.valueOf(category));
        query.put("top_ads", "2");
        return serp(query);
    }

    private boolean matches(JsonObject ad, Map<String, String> query) {
        if (!"published".equals(ad.get("status").getAsString())) {
            return false;
        }
        String text = query.get("query");
        if (text != null && !ad.get("title").getAsString().toLowerCase(Locale.ROOT)
                .contains(text.trim().toLowerCase(Locale.ROOT))) {
            return false;
        }
        String category = query.get("category");
        if (category != null && !within(ad.getAsJsonObject("category").get("id").getAsInt(),
                Integer.parseInt(category), categoryParents)) {
            return false;
        }
        String location = query.get("location");
        if (location != null && !within(ad.getAsJsonObject("area").get("id").getAsInt(),
                Integer.parseInt(location), locationParents)) {
            return false;
        }
        String type = query.get("type");
        return type == null || type.equals(ad.get("type").getAsString());
    }
}
