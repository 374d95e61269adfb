// Part of the API server stand-in (see ApiServer): the feeds worked out from the published ads: the
// doorstep-delivery (buy-now) landing page (deals, popular sections, recently viewed, categories,
// featured shops) and the popular categories, brands and models the search and post-ad screens offer.
package apistub;

import static apistub.ApiServer.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Feeds {

    private final ApiServer api;

    Feeds(ApiServer api) {
        this.api = api;
        api.route("GET", "/ads/featured/doorstep", (exchange, path) -> ok(obj("ads", AdStore.simple(doorstep()))));
        api.route("GET", "/ads/popular/doorstep", (exchange, path) -> {
            Map<Integer, List<JsonObject>> byTop = new LinkedHashMap<>();
            for (JsonObject ad : doorstep()) {
                byTop.computeIfAbsent(top(integer(ad, "category.id")), id -> new ArrayList<>()).add(ad);
            }
            JsonArray sections = new JsonArray();
            byTop.forEach((id, ads) -> sections.add(obj("title", str(api.catalog.categories.get(id), "name"),
                    "ads", AdStore.simple(ads))));
            return ok(obj("sections", sections));
        });
        api.route("POST", "/ads/recent/doorstep", (exchange, path) -> {
            List<JsonObject> viewed = new ArrayList<>();
            for (String id : strings(body(exchange), "ad_ids")) {
                JsonObject ad = api.ads.visible(id, null);
                if (ad != null) {
                    viewed.add(ad);
                }
            }
            return ok(obj("ads", AdStore.simple(viewed)));
        });
        api.route("GET", "/home", (exchange, path) -> {
            boolean doorstep = "true".equals(params(exchange).get("doorstep"));
            return ok(obj("categories", categories(doorstep ? doorstep() : api.ads.published())));
        });
        api.route("GET", "/shops/featured/doorstep", (exchange, path) -> {
            Set<String> ids = new LinkedHashSet<>();
            doorstep().forEach(ad -> ids.add(str(ad, "shop.id")));
            JsonArray shops = new JsonArray();
            for (String id : ids) {
                if (id != null) {
                    shops.add(Shops.simple(api.shops.shops.get(id)));
                }
            }
            return ok(obj("shops", shops));
        });
        api.route("GET", "/search/popular/categories", (exchange, path) ->
                ok(obj("categories", categories(api.ads.published()))));
        api.route("GET", "/search/popular/(\\d+)/brands", (exchange, path) ->
                ok(obj("brands", popular(Map.of("category", path.group(1)), "brand"))));
        api.route("GET", "/search/popular/(\\d+)/([a-z_]+)/([^/]+)/models", (exchange, path) ->
                ok(obj("models", popular(Map.of("category", path.group(1), "type", path.group(2),
                        "filters", "[{\"key\":\"brand\",\"values\":[\"" + path.group(3) + "\"]}]"), "model"))));
    }

    private String assets(String kind) {
        return api.url() + "assets/" + kind;
    }

    /** Published buy-now ads, newest first. */
    private List<JsonObject> doorstep() {
        return api.ads.search(Map.of("buy_now", "true"));
    }

    private int top(int categoryId) {
        Integer parent = api.catalog.categoryParent(categoryId);
        return parent == null ? categoryId : top(parent);
    }

    /** The categories of the ads, the one with most ads first. */
    private JsonObject categories(List<JsonObject> ads) {
        Map<Integer, Integer> counts = new LinkedHashMap<>();
        ads.forEach(ad -> counts.merge(integer(ad, "category.id"), 1, Integer::sum));
        List<Integer> ids = new ArrayList<>(counts.keySet());
        ids.sort((a, b) -> counts.get(b) - counts.get(a));
        return obj("ids", ids, "asset_base_url", assets("categories"));
    }

    /** The keys (slugs) of the property's values among the ads the query finds, the commonest first. */
    private JsonObject popular(Map<String, String> query, String property) {
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (JsonObject ad : api.ads.search(query)) {
            String value = Forms.property(ad, property);
            if (value != null) {
                counts.merge(slug(value), 1, Integer::sum);
            }
        }
        List<String> keys = new ArrayList<>(counts.keySet());
        keys.sort((a, b) -> counts.get(b) - counts.get(a));
        return obj("keys", keys, "asset_base_url", assets(property + "s"));
    }
}
