// Part of the API server stand-in (see ApiServer): shops and their property sub-shops (seeded from
// shops.json, each shop with the account that owns it), their visits, the sub-shop search, and the
// messages and suggestions sent to them. A shop's ads are the ads that name it (GET /serp?shop=).
package apistub;

import static apistub.ApiServer.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Shops {

    private final ApiServer api;
    /** Shops (as GET /shops/{id} serves them, plus their "account_id") and sub-shops, by id. */
    final Map<String, JsonObject> shops = new LinkedHashMap<>();
    final Map<String, JsonObject> subShops = new LinkedHashMap<>();
    private final Map<String, Integer> visits = new HashMap<>();

    Shops(ApiServer api) {
        this.api = api;
        JsonObject seed = seedJson("shops.json");
        seed.getAsJsonArray("shops").forEach(shop -> shops.put(str(shop.getAsJsonObject(), "id"), shop.getAsJsonObject()));
        // A logo or banner without a base_uri is a photo of stubs/data/apistub/images, served by the images route (Ads).
        for (String image : new String[]{"logo", "banner"}) {
            shops.values().stream().filter(shop -> shop.has(image) && !shop.getAsJsonObject(image).has("base_uri"))
                    .forEach(shop -> shop.getAsJsonObject(image).addProperty("base_uri", api.url() + "images"));
        }
        seed.getAsJsonArray("sub_shops").forEach(sub -> subShops.put(str(sub.getAsJsonObject(), "id"), sub.getAsJsonObject()));

        api.route("GET", "/shops/([^/]+)", (exchange, path) -> {
            JsonObject shop = find(path.group(1));
            if (shop == null) {
                return error(404, "not_found");
            }
            JsonObject viewer = api.accounts.signedIn(exchange);
            if (viewer == null || !str(viewer, "id").equals(str(shop, "account_id"))) {
                visits.merge(str(shop, "id"), 1, Integer::sum);
            }
            JsonObject served = shop.deepCopy();
            served.remove("account_id");
            return ok(obj("shop", served, "membership_details", obj("level", api.accounts.level(str(shop, "account_id")))));
        });
        api.route("POST", "/shops/([^/]+)/contact", (exchange, path) -> contact(exchange, find(path.group(1)), "shop_id"));
        api.route("POST", "/sub_shops/([^/]+)/contact", (exchange, path) ->
                contact(exchange, subShops.get(path.group(1)), "sub_shop_id"));
        api.route("POST", "/shops/([^/]+)/suggest", (exchange, path) -> {
            JsonObject shop = find(path.group(1));
            String message = str(body(exchange), "suggestion.message");
            if (shop == null || blank(message)) {
                return shop == null ? error(404, "not_found") : error(422, "no_message");
            }
            api.deliver("suggestions", obj("shop_id", str(shop, "id"), "message", message, "date", now()));
            return created(new JsonObject());
        });
        api.route("GET", "/sub_shops/([^/]+)", (exchange, path) -> {
            JsonObject subShop = subShops.get(path.group(1));
            return subShop == null ? error(404, "not_found") : ok(obj("sub_shop", full(subShop)));
        });
        api.route("GET", "/sub_shop_serp", (exchange, path) -> ok(serp(params(exchange))));
    }

    /** The shop with that id or slug. */
    private JsonObject find(String idOrSlug) {
        for (JsonObject shop : shops.values()) {
            if (idOrSlug.equals(str(shop, "id")) || idOrSlug.equals(str(shop, "slug"))) {
                return shop;
            }
        }
        return null;
    }

    JsonObject ofAccount(String accountId) {
        for (JsonObject shop : shops.values()) {
            if (accountId.equals(str(shop, "account_id"))) {
                return shop;
            }
        }
        return null;
    }

    int visitsOf(String accountId) {
        JsonObject shop = ofAccount(accountId);
        return shop == null ? 0 : visits.getOrDefault(str(shop, "id"), 0);
    }

    /** The shop as ads and lists name it (SimpleShop). */
    static JsonObject simple(JsonObject shop) {
        JsonObject simple = new JsonObject();
        for (String name : new String[]{"id", "slug", "name", "tagline", "logo", "banner", "contact_card", "job_page"}) {
            if (shop.has(name)) {
                simple.add(name, shop.get(name).deepCopy());
            }
        }
        return simple;
    }

    /** The sub-shop as ads and lists name it (SimpleSubShop). */
    static JsonObject simpleSub(JsonObject subShop) {
        JsonObject simple = new JsonObject();
        for (String name : new String[]{"id", "slug", "name", "type", "shop_id", "location", "information"}) {
            if (subShop.has(name)) {
                simple.add(name, subShop.get(name).deepCopy());
            }
        }
        return simple;
    }

    /** The sub-shop as its own page shows it (SubShop): with its shop. */
    private JsonObject full(JsonObject subShop) {
        JsonObject full = subShop.deepCopy();
        full.add("shop", simple(shops.get(str(subShop, "shop_id"))));
        return full;
    }

    /** A message to a shop or sub-shop: a name, a message and an e-mail address or phone number. */
    private Answer contact(HttpExchange exchange, JsonObject to, String idName) throws IOException {
        JsonObject message = body(exchange).getAsJsonObject("message");
        if (to == null) {
            return error(404, "not_found");
        }
        if (blank(str(message, "name")) || blank(str(message, "message"))
                || blank(str(message, "email")) && !isPhoneNumber(str(message, "phone"))) {
            return error(422, "invalid");
        }
        message.addProperty(idName, str(to, "id"));
        message.addProperty("date", now());
        api.deliver("contacts", message);
        return created(new JsonObject());
    }

    /**
     * GET /sub_shop_serp: the sub-shops of the shop (shop_id), in the location, whose name or about
     * has the text (query), and, with filters, that have a published ad passing them.
     */
    private JsonObject serp(Map<String, String> query) {
        String text = query.get("query");
        String shopId = query.get("shop_id");
        String location = query.get("location");
        JsonArray filters = query.containsKey("filters") ? JsonParser.parseString(query.get("filters")).getAsJsonArray()
                : new JsonArray();
        JsonArray results = new JsonArray();
        List<JsonObject> shown = new ArrayList<>();
        for (JsonObject subShop : subShops.values()) {
            String about = (str(subShop, "name") + " " + str(subShop, "information.about")).toLowerCase(Locale.ROOT);
            List<JsonObject> ads = api.ads.search(Map.of("sub_shop", str(subShop, "id")));
            List<JsonObject> passing = new ArrayList<>();
            for (JsonObject ad : ads) {
                boolean passes = true;
                for (JsonElement filter : filters) {
                    passes &= api.forms.matches(ad, filter.getAsJsonObject(), integer(ad, "category.id"), str(ad, "type"));
                }
                if (passes) {
                    passing.add(ad);
                }
            }
            if ((shopId == null || shopId.equals(str(subShop, "shop_id")))
                    && (blank(text) || about.contains(text.trim().toLowerCase(Locale.ROOT)))
                    && (location == null || api.catalog.inLocation(integer(subShop, "location.id"), Integer.parseInt(location)))
                    && (filters.size() == 0 || !passing.isEmpty())) {
                results.add(simpleSub(subShop));
                shown.addAll(passing);
            }
        }
        JsonArray offered = query.containsKey("category")
                ? api.forms.filters(Integer.parseInt(query.get("category")), query.get("type"), shown) : new JsonArray();
        return obj("serp", obj("results", results, "filters", offered, "sort_options", List.of("date"),
                "sort_option", "date", "sort_order", "desc"));
    }
}
