// Part of the API server stand-in (see ApiServer): the forms of forms.json (post/edit ad per category
// and ad type, job-seeker profile, lead forms), the values an ad holds for them, the ad properties
// posted values make, and the search filters and filter matching that follow from the same fields.
package apistub;

import static apistub.ApiServer.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class Forms {

    static final String VERSION = "1";
    /** Field ids the ad holds itself rather than among its properties. */
    private static final List<String> CORE = Arrays.asList("title", "description", "price");

    private final JsonObject data = seedJson("forms.json");
    private final Catalog catalog;

    Forms(Catalog catalog) {
        this.catalog = catalog;
    }

    /** The field definitions for a category and ad type: its own, else its parent's, else the default. */
    List<JsonObject> definitions(int categoryId, String adType) {
        JsonObject byCategory = data.getAsJsonObject("categories");
        String key = "default";
        for (Integer id = categoryId; id != null && key.equals("default"); id = catalog.categoryParent(id)) {
            key = byCategory.has(id + ":" + adType) ? id + ":" + adType : byCategory.has("" + id) ? "" + id : key;
        }
        List<JsonObject> definitions = new ArrayList<>();
        byCategory.getAsJsonArray(key).forEach(name -> definitions.add(
                data.getAsJsonObject("fields").getAsJsonObject(name.getAsString())));
        return definitions;
    }

    private JsonObject definition(int categoryId, String adType, String id) {
        for (JsonObject definition : definitions(categoryId, adType)) {
            if (id.equals(str(definition, "id"))) {
                return definition;
            }
        }
        return null;
    }

    /** A field as the app reads it: the definition less what only the server uses. */
    private static JsonObject served(JsonObject definition) {
        JsonObject field = definition.deepCopy();
        field.remove("children");
        field.remove("repeatable");
        return field;
    }

    /**
     * The form's fields holding the values (field id to value, as posted); a tree field offers the
     * sub-level choices of its value, or of parent when it is the treeField asked about.
     */
    JsonArray fields(int categoryId, String adType, JsonObject values, String treeField, String parent) {
        JsonArray form = new JsonArray();
        for (JsonObject definition : definitions(categoryId, adType)) {
            JsonObject field = served(definition);
            String id = str(definition, "id");
            if (values.has(id)) {
                fill(field, values.get(id));
            }
            if ("TREE".equals(str(definition, "type"))) {
                String chosen = id.equals(treeField) ? parent : values.has(id) ? str(values.getAsJsonObject(id), "value") : null;
                JsonElement children = chosen == null ? null : at(definition, "children." + chosen);
                if (children != null) {
                    field.add("child_values", children.deepCopy());
                }
            }
            form.add(field);
        }
        return form;
    }

    /** Puts a saved value into the field as its data (a tree's second level as child_data). */
    private static void fill(JsonObject field, JsonElement value) {
        switch (str(field, "type")) {
            case "MONEY":
            case "MEASUREMENT":
                field.add("data", value.deepCopy());
                break;
            case "MULTI":
                field.add("data", obj("value", value.deepCopy()));
                break;
            case "TREE":
                field.add("data", obj("value", at(value.getAsJsonObject(), "value")));
                field.add("child_data", obj("value", at(value.getAsJsonObject(), "child_value")));
                break;
            default:
                field.add("data", obj("value", value.isJsonPrimitive() ? value.getAsString() : value.toString()));
        }
    }

    /** The first required field the values lack or an unknown choice among them; null when the values fit the form. */
    String problem(int categoryId, String adType, JsonObject values) {
        for (JsonObject definition : definitions(categoryId, adType)) {
            String id = str(definition, "id");
            JsonElement value = values.get(id);
            if (value == null || value.isJsonNull() || value.isJsonPrimitive() && blank(value.getAsString())) {
                if (flag(definition, "required")) {
                    return id;
                }
            } else if ("ENUM".equals(str(definition, "type")) && label(definition.getAsJsonArray("values"), value.getAsString()) == null
                    || "TREE".equals(str(definition, "type")) && label(definition.getAsJsonArray("values"), str(value.getAsJsonObject(), "value")) == null) {
                return id;
            }
        }
        return null;
    }

    private static String label(JsonArray choices, String key) {
        for (JsonElement choice : choices == null ? new JsonArray() : choices) {
            if (choice.getAsJsonObject().get("key").getAsString().equals(key)) {
                return str(choice.getAsJsonObject(), "label");
            }
        }
        return null;
    }

    private static String key(JsonArray choices, String label) {
        for (JsonElement choice : choices == null ? new JsonArray() : choices) {
            if (choice.getAsJsonObject().get("label").getAsString().equals(label)) {
                return str(choice.getAsJsonObject(), "key");
            }
        }
        return label == null ? null : slug(label);
    }

    /** The ad's properties ({"key", "label", "value"} as shown) made from the posted values. */
    JsonArray properties(int categoryId, String adType, JsonObject values) {
        JsonArray properties = new JsonArray();
        for (JsonObject definition : definitions(categoryId, adType)) {
            String id = str(definition, "id");
            JsonElement value = values.get(id);
            if (CORE.contains(id) || value == null || value.isJsonNull()) {
                continue;
            }
            String shown;
            switch (str(definition, "type")) {
                case "ENUM":
                    shown = label(definition.getAsJsonArray("values"), value.getAsString());
                    break;
                case "TREE":
                    String first = str(value.getAsJsonObject(), "value");
                    shown = label(definition.getAsJsonArray("values"), first);
                    String child = label((JsonArray) at(definition, "children." + first), str(value.getAsJsonObject(), "child_value"));
                    if (child != null) {
                        properties.add(obj("key", str(definition, "child_key"), "label", str(definition, "child_label"), "value", child));
                    }
                    break;
                case "MEASUREMENT":
                    shown = new java.text.DecimalFormat("#,##0.##").format(value.getAsJsonObject().get("value").getAsDouble())
                            + " " + label(definition.getAsJsonArray("units"), str(value.getAsJsonObject(), "unit"));
                    break;
                case "MONEY":
                    shown = rupees(value.getAsJsonObject().get("amount").getAsDouble());
                    break;
                default:
                    shown = value.isJsonPrimitive() ? value.getAsString() : value.toString();
            }
            properties.add(obj("key", id, "label", str(definition, "label"), "value", shown));
        }
        return properties;
    }

    /** The label of the category's field with that id ("Price", "Salary", ...), or null. */
    String label(int categoryId, String adType, String id) {
        JsonObject definition = definition(categoryId, adType, id);
        return definition == null ? null : str(definition, "label");
    }

    /** The label of the price unit (as "per month") the values choose, or null. */
    String priceUnit(int categoryId, String adType, JsonObject values) {
        JsonObject price = definition(categoryId, adType, "price");
        return price == null ? null : label(price.getAsJsonArray("units"), str(values, "price.unit"));
    }

    /** The values the ad holds for its form (field id to value, as the app posts them). */
    JsonObject values(JsonObject ad) {
        int categoryId = integer(ad, "category.id");
        String adType = str(ad, "type");
        JsonObject values = obj("title", str(ad, "title"), "description", str(ad, "description"));
        for (JsonObject definition : definitions(categoryId, adType)) {
            String id = str(definition, "id");
            String shown = id.equals("price") ? str(ad, "info") : property(ad, id);
            if (shown == null || id.equals("title") || id.equals("description")) {
                continue;
            }
            switch (str(definition, "type")) {
                case "ENUM":
                    values.addProperty(id, key(definition.getAsJsonArray("values"), shown));
                    break;
                case "TREE":
                    String first = key(definition.getAsJsonArray("values"), shown);
                    values.add(id, obj("value", first, "child_value",
                            key((JsonArray) at(definition, "children." + first), property(ad, str(definition, "child_key")))));
                    break;
                case "MEASUREMENT":
                    values.add(id, obj("value", amountOf(shown.split(" ")[0]), "unit", str(definition, "units.0.key")));
                    break;
                case "MONEY":
                    String unit = null;
                    for (JsonElement choice : definition.has("units") ? definition.getAsJsonArray("units") : new JsonArray()) {
                        unit = shown.endsWith(str(choice.getAsJsonObject(), "label")) ? str(choice.getAsJsonObject(), "key") : unit;
                    }
                    values.add(id, obj("amount", amountOf(shown.replaceAll(" per .*", "")), "currency", "LKR", "unit", unit));
                    break;
                default:
                    values.addProperty(id, shown);
            }
        }
        return values;
    }

    /** The shown value of the ad's property with that key, or null. */
    static String property(JsonObject ad, String key) {
        JsonElement properties = at(ad, "properties");
        for (JsonElement property : properties == null ? new JsonArray() : properties.getAsJsonArray()) {
            if (key.equals(str(property.getAsJsonObject(), "key"))) {
                return str(property.getAsJsonObject(), "value");
            }
        }
        return null;
    }

    // Search filters.

    /** The filters a search in the category offers, with counts over the ads found. */
    JsonArray filters(int categoryId, String adType, List<JsonObject> ads) {
        JsonArray filters = new JsonArray();
        for (JsonObject definition : definitions(categoryId, adType)) {
            String id = str(definition, "id");
            String label = str(definition, "label");
            switch (str(definition, "type")) {
                case "MONEY":
                    double[] range = range(ads, ad -> amountOf(str(ad, "info").replaceAll(" per .*", "")));
                    filters.add(obj("key", id, "type", "money", "label", label, "currency", "LKR",
                            "minimum", (int) range[0], "maximum", (int) range[1]));
                    break;
                case "MEASUREMENT":
                    double[] measured = range(ads, ad -> amountOf(String.valueOf(property(ad, id)).split(" ")[0]));
                    filters.add(obj("key", id, "type", "numeric", "label", label, "minimum", measured[0],
                            "maximum", measured[1], "unit", str(definition, "units.0.label")));
                    break;
                case "ENUM":
                    filters.add(obj("key", id, "type", "enum", "label", label,
                            "values", counted(definition.getAsJsonArray("values"), ads, id, null)));
                    break;
                case "TREE":
                    JsonArray values = counted(definition.getAsJsonArray("values"), ads, id, null);
                    for (JsonElement value : values) {
                        JsonObject first = value.getAsJsonObject();
                        first.add("children", counted((JsonArray) at(definition, "children." + str(first, "key")), ads,
                                str(definition, "child_key"), str(first, "label")));
                    }
                    filters.add(obj("key", id, "type", "tree", "label", label, "child_key", str(definition, "child_key"),
                            "child_label", str(definition, "child_label"), "values", values));
                    break;
                default:
            }
        }
        return filters;
    }

    private interface Measure {
        double of(JsonObject ad);
    }

    private static double[] range(List<JsonObject> ads, Measure measure) {
        double[] range = {0, 0};
        for (int i = 0; i < ads.size(); i++) {
            double value = measure.of(ads.get(i));
            range[0] = i == 0 ? value : Math.min(range[0], value);
            range[1] = Math.max(range[1], value);
        }
        return range;
    }

    /** The choices with how many of the ads hold each (under the parent choice, for a tree's sub-level). */
    private JsonArray counted(JsonArray choices, List<JsonObject> ads, String key, String parentLabel) {
        JsonArray counted = new JsonArray();
        for (JsonElement choice : choices == null ? new JsonArray() : choices) {
            String label = str(choice.getAsJsonObject(), "label");
            int count = 0;
            for (JsonObject ad : ads) {
                count += label.equals(property(ad, key)) ? 1 : 0;
            }
            counted.add(obj("key", str(choice.getAsJsonObject(), "key"), "label", label, "count", count));
        }
        return counted;
    }

    /** Whether the ad passes one filter of the "filters" query field ({"key", "values", "minimum", "maximum", "child"}). */
    boolean matches(JsonObject ad, JsonObject filter, int categoryId, String adType) {
        String key = str(filter, "key");
        String shown = key.equals("price") ? String.valueOf(str(ad, "info")).replaceAll(" per .*", "") : property(ad, key);
        if (shown == null) {
            return false;
        }
        JsonObject definition = definition(categoryId, adType, key);
        List<String> values = strings(filter, "values");
        if (!values.isEmpty() && !values.contains(key(definition == null ? null : definition.getAsJsonArray("values"), shown))) {
            return false;
        }
        String child = str(filter, "child");
        if (child != null && definition != null && !child.equals(slug(String.valueOf(property(ad, str(definition, "child_key")))))) {
            return false;
        }
        double amount = amountOf(key.equals("price") ? shown : shown.split(" ")[0]);
        Double minimum = filter.has("minimum") ? filter.get("minimum").getAsDouble() : null;
        Double maximum = filter.has("maximum") ? filter.get("maximum").getAsDouble() : null;
        return (minimum == null || amount >= minimum) && (maximum == null || amount <= maximum);
    }

    // Other forms.

    /** The lowest price of a buy-now (doorstep delivery) ad in the category, or null where buy now is not offered. */
    Double buyNowMinimum(int categoryId) {
        for (Integer id = categoryId; id != null; id = catalog.categoryParent(id)) {
            if (data.getAsJsonObject("buy_now").has("" + id)) {
                return data.getAsJsonObject("buy_now").get("" + id).getAsDouble();
            }
        }
        return null;
    }

    /** The insurance lead form of the category (or of a category above it), or null. */
    JsonArray leadForm(int categoryId) {
        for (Integer id = categoryId; id != null; id = catalog.categoryParent(id)) {
            if (data.getAsJsonObject("leads").has("" + id)) {
                return data.getAsJsonObject("leads").getAsJsonArray("" + id).deepCopy();
            }
        }
        return null;
    }

    /** GET /job_seeker_profile/forms: the sections holding the saved values, and the completeness. */
    JsonObject resume(JsonObject saved) {
        JsonArray sections = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("job_seeker")) {
            JsonObject definition = element.getAsJsonObject();
            boolean repeatable = flag(definition, "repeatable");
            JsonObject section = obj("key", str(definition, "key"), "label", str(definition, "label"),
                    "fields", filled(definition, repeatable ? new JsonObject() : saved));
            if (repeatable) {
                JsonArray items = new JsonArray();
                JsonElement savedItems = saved.get(str(definition, "key"));
                for (JsonElement item : savedItems != null && savedItems.isJsonArray() ? savedItems.getAsJsonArray() : new JsonArray()) {
                    items.add(filled(definition, item.getAsJsonObject()));
                }
                section.add("repeatable_items", items);
            }
            sections.add(section);
        }
        return obj("job_seeker_profile_form", obj("sections", sections), "profile_completeness", completeness(saved));
    }

    private static JsonArray filled(JsonObject section, JsonObject values) {
        JsonArray fields = new JsonArray();
        for (JsonElement definition : section.getAsJsonArray("fields")) {
            JsonObject field = served(definition.getAsJsonObject());
            JsonElement value = values.get(str(field, "id"));
            if (value != null && !value.isJsonNull()) {
                fill(field, value);
            }
            fields.add(field);
        }
        return fields;
    }

    /** The required profile fields the saved profile lacks, by section (a job ad's missing_job_seeker_attributes). */
    JsonObject missingResume(JsonObject saved) {
        JsonArray sections = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("job_seeker")) {
            JsonObject section = element.getAsJsonObject();
            JsonArray missing = new JsonArray();
            for (JsonElement field : flag(section, "repeatable") ? new JsonArray() : section.getAsJsonArray("fields")) {
                JsonElement value = saved.get(str(field.getAsJsonObject(), "id"));
                if (flag(field.getAsJsonObject(), "required") && (value == null || value.isJsonNull())) {
                    missing.add(str(field.getAsJsonObject(), "id"));
                }
            }
            if (missing.size() > 0) {
                sections.add(obj("section", str(section, "key"), "attributes", missing));
            }
        }
        return obj("sections", sections);
    }

    /** The field ids and repeatable section keys of the job-seeker profile. */
    private List<String> resumeKeys() {
        List<String> keys = new ArrayList<>();
        for (JsonElement element : data.getAsJsonArray("job_seeker")) {
            JsonObject section = element.getAsJsonObject();
            if (flag(section, "repeatable")) {
                keys.add(str(section, "key"));
            } else {
                section.getAsJsonArray("fields").forEach(field -> keys.add(str(field.getAsJsonObject(), "id")));
            }
        }
        return keys;
    }

    boolean isResumeKey(String key) {
        return resumeKeys().contains(key);
    }

    /** Percent of the profile's fields (a repeatable section counting as one) that hold a value. */
    int completeness(JsonObject saved) {
        List<String> keys = resumeKeys();
        int filled = 0;
        for (String key : keys) {
            JsonElement value = saved.get(key);
            filled += value == null || value.isJsonNull() || value.isJsonArray() && value.getAsJsonArray().size() == 0 ? 0 : 1;
        }
        return filled * 100 / keys.size();
    }
}
