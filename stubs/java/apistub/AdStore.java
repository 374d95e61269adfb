// Part of the API server stand-in (see ApiServer): the ads it knows (seeded from
// stubs/data/apistub/ads.json), their states, favourites and views, and the search over them that
// GET /serp answers. The routes are in Ads.
//
// The states (SimpleAd.Status) an ad goes through: a posted or edited ad is "unconfirmed" while one
// of its contact numbers is not verified (unless a shop account bypasses that), then
// "pending_payment" while its category's listing fee is unpaid (Checkout; payments stay unpaid unless
// a test pays them), then "pending" until the reviewer, who works through the ads posted or edited
// before each later request: an ad with a description under 20 characters is "rejected" (too_vague),
// any other is "published" and found by the search. Seed ads keep the state they have; "deactivated"
// (expired) ads are only seeded. A deleted ad is gone, its reason kept.
package apistub;

import static apistub.ApiServer.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class AdStore {

    /** Results per page of /serp and /ads. */
    static final int PAGE_SIZE = 20;
    /** The shortest description the reviewer accepts. */
    static final int SHORTEST_DESCRIPTION = 20;

    private final ApiServer api;
    /** Every ad as GET /ads/{id} serves it, by id, in posting order. */
    private final Map<String, JsonObject> ads = new LinkedHashMap<>();
    /** The reason each deleted ad was deleted for. */
    final Map<String, String> deleted = new HashMap<>();
    private final Map<String, Set<String>> favorites = new HashMap<>();
    private final Map<String, Integer> views = new HashMap<>();
    /** Ads posted or edited since the reviewer last worked. */
    private final Set<String> reviewQueue = new LinkedHashSet<>();
    private int postedCount;

    AdStore(ApiServer api) {
        this.api = api;
        JsonObject seed = seedJson("ads.json");
        for (JsonElement ad : seed.getAsJsonArray("ads")) {
            ads.put(str(ad.getAsJsonObject(), "id"), complete(ad.getAsJsonObject()));
        }
        seed.getAsJsonObject("favorites").entrySet().forEach(entry ->
                favorites.put(entry.getKey(), new LinkedHashSet<>(strings(seed, "favorites." + entry.getKey()))));
    }

    JsonObject get(String id) {
        return ads.get(id);
    }

    /** The ad if the viewer (null: signed out) may see it: published, or the viewer's own. */
    JsonObject visible(String id, JsonObject viewer) {
        JsonObject ad = ads.get(id);
        return ad != null && ("published".equals(str(ad, "status")) || isOwner(ad, viewer)) ? ad : null;
    }

    static boolean isOwner(JsonObject ad, JsonObject account) {
        return account != null && str(account, "id").equals(str(ad, "account.id"));
    }

    /** The account's ads (in the state, or in any when status is null), newest first. */
    List<JsonObject> of(String accountId, String status) {
        List<JsonObject> own = new ArrayList<>();
        for (JsonObject ad : ads.values()) {
            if (accountId.equals(str(ad, "account.id")) && (status == null || status.equals(str(ad, "status")))) {
                own.add(ad);
            }
        }
        own.sort(Comparator.comparing((JsonObject ad) -> str(ad, "date")).reversed());
        return own;
    }

    List<JsonObject> published() {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject ad : ads.values()) {
            if ("published".equals(str(ad, "status"))) {
                found.add(ad);
            }
        }
        return found;
    }

    /** The ad as lists show it (SimpleAd): without what only its own page shows. */
    static JsonObject simple(JsonObject ad) {
        JsonObject simple = ad.deepCopy();
        for (String member : new String[]{"description", "buy_now_info", "delivery_charges", "buy_now_category"}) {
            simple.remove(member);
        }
        return simple;
    }

    static JsonArray simple(List<JsonObject> ads) {
        JsonArray list = new JsonArray();
        ads.forEach(ad -> list.add(simple(ad)));
        return list;
    }

    Set<String> favorites(String accountId) {
        return favorites.computeIfAbsent(accountId, id -> new LinkedHashSet<>());
    }

    void viewed(JsonObject ad) {
        views.merge(str(ad, "id"), 1, Integer::sum);
    }

    int views(String id) {
        return views.getOrDefault(id, 0);
    }

    int viewsOf(String accountId) {
        int count = 0;
        for (JsonObject ad : of(accountId, null)) {
            count += views.getOrDefault(str(ad, "id"), 0);
        }
        return count;
    }

    /** Replies and job applications sent to the account's ads. */
    int repliesTo(String accountId) {
        int count = 0;
        for (String inbox : new String[]{"replies", "applications"}) {
            for (JsonObject item : api.inboxes.getOrDefault(inbox, new ArrayList<>())) {
                count += accountId.equals(str(item, "seller_id")) ? 1 : 0;
            }
        }
        return count;
    }

    // Posting, states and review.

    /** Fills in what an ad takes from its poster, shop and sub-shop. */
    private JsonObject complete(JsonObject ad) {
        JsonObject account = api.accounts.accounts.get(str(ad, "account.id"));
        String accountId = str(account, "id");
        boolean member = api.accounts.isMember(accountId);
        boolean verified = false;
        for (JsonElement phone : account.getAsJsonArray("phone_numbers")) {
            verified |= flag(phone.getAsJsonObject(), "verified");
        }
        ad.add("account", obj("id", accountId, "traits", obj("verified", verified, "member", member)));
        if (!ad.has("contact_card")) {
            ad.add("contact_card", obj("name", str(account, "profile.name"), "email", obj("verified", true),
                    "phone_numbers", account.get("phone_numbers").deepCopy(), "chat_enabled", true));
        }
        if (ad.get("images") instanceof JsonObject) {
            // Seed ads name their photos (stubs/data/apistub/images); the images route serves them.
            ad.getAsJsonObject("images").addProperty("base_uri", api.url() + "images");
        }
        ad.addProperty("by_paying_member", member);
        ad.add("membership_details", obj("level", api.accounts.level(accountId)));
        JsonObject shop = ad.has("shop") ? api.shops.shops.get(str(ad, "shop.id")) : null;
        JsonObject subShop = ad.has("sub_shop") ? api.shops.subShops.get(str(ad, "sub_shop.id")) : null;
        if (shop != null) {
            ad.add("shop", Shops.simple(shop));
        }
        // A shop the maker has authorised sells as a dealer; premium members are the featured ones.
        ad.addProperty("by_authorized_dealer", shop != null && flag(shop, "authorized_dealer"));
        ad.addProperty("by_featured_member", "premium".equals(api.accounts.level(accountId)));
        if (subShop != null) {
            ad.add("sub_shop", Shops.simpleSub(subShop));
        }
        if (flag(ad, "features.buy_now")) {
            ad.add("delivery_charges", obj("within_capital", obj("amount", 250), "outside_capital", obj("amount", 450)));
        }
        boolean buyNowCategory = api.forms.buyNowMinimum(integer(ad, "category.id")) != null;
        ad.addProperty("buy_now_category", buyNowCategory);
        if (buyNowCategory && !ad.has("buy_now_options")) {
            ad.add("buy_now_options", obj("eligible", true, "opt_in", flag(ad, "features.buy_now")));
        }
        for (String name : new String[]{"promotions", "features"}) {
            if (!ad.has(name)) {
                ad.add(name, new JsonObject());
            }
        }
        return ad;
    }

    /**
     * The ad a PostAd body ({"ad": {...}, "bypass_verification"}) makes for the account; previous is
     * the ad it replaces (an edit), else null. Throws IllegalArgumentException naming what doesn't fit.
     */
    JsonObject build(JsonObject account, JsonObject request, JsonObject previous) {
        JsonObject posted = request.getAsJsonObject("ad");
        JsonObject category = Catalog.postable(api.catalog.categories, integer(posted, "category"));
        JsonObject place = Catalog.postable(api.catalog.locations, integer(posted, "location"));
        String type = str(posted, "type");
        if (category == null || place == null || !strings(category, "ad_types").contains(type)) {
            throw new IllegalArgumentException(category == null ? "category" : place == null ? "location" : "type");
        }
        int categoryId = category.get("id").getAsInt();
        JsonObject values = new JsonObject();
        for (JsonElement property : posted.has("properties") ? posted.getAsJsonArray("properties") : new JsonArray()) {
            values.add(str(property.getAsJsonObject(), "key"), property.getAsJsonObject().get("value"));
        }
        String problem = api.forms.problem(categoryId, type, values);
        if (problem != null) {
            throw new IllegalArgumentException(problem);
        }
        String id = previous != null ? str(previous, "id") : "a" + (2001 + postedCount++);
        String title = str(values, "title").trim();
        JsonObject ad = obj("id", id, "slug", slug(title) + "-" + id, "title", title, "type", type,
                "date", previous != null ? str(previous, "date") : now(),
                "category", Catalog.ref(category), "location", Catalog.ref(place),
                "area", Catalog.ref(api.catalog.locations.get(api.catalog.region(place.get("id").getAsInt()))),
                "description", str(values, "description"),
                "properties", api.forms.properties(categoryId, type, values),
                "account", obj("id", str(account, "id")), "promotions", previous != null ? previous.get("promotions") : null);
        if (values.has("price")) {
            String unit = api.forms.priceUnit(categoryId, type, values);
            String amount = rupees(values.getAsJsonObject("price").get("amount").getAsDouble());
            ad.addProperty("info", unit == null ? amount : amount + " " + unit);
            ad.add("money", obj("label", api.forms.label(categoryId, type, "price"), "amount", amount,
                    "negotiable", flag(values, "price.negotiable") ? "Negotiable" : null));
        }
        ad.add("details", json(Forms.property(ad, "employer") == null ? new ArrayList<>()
                : List.of(Forms.property(ad, "employer"))));
        if ("jobs".equals(api.catalog.vertical(categoryId))) {
            ad.add("job", obj("deadline", Forms.property(ad, "deadline"), "apply_via", obj("dashboard", true)));
        }
        List<String> features = strings(posted, "features");
        boolean buyNow = flag(posted, "buy_now_options.opt_in") && api.forms.buyNowMinimum(categoryId) != null;
        ad.add("features", obj("buy_now", buyNow ? true : null,
                "no_expiration", features.contains("no_expiration") ? true : null,
                "listing_fee", api.checkout.listingFee(categoryId) != null ? true : null));
        ad.add("images", images(posted, "images"));
        ad.add("creatives", images(posted, "creatives"));
        JsonArray numbers = posted.has("contact_card") ? posted.getAsJsonObject("contact_card").getAsJsonArray("phone_numbers") : null;
        if (numbers != null) {
            JsonArray phones = new JsonArray();
            numbers.forEach(number -> phones.add(obj("number", number.getAsString(), "verified",
                    Accounts.hasVerified(account, number.getAsString()) || api.accounts.verifiedNumbers.contains(number.getAsString()))));
            ad.add("contact_card", obj("name", str(account, "profile.name"), "email", obj("verified", true),
                    "phone_numbers", phones, "chat_enabled", true));
        }
        JsonObject shop = api.shops.ofAccount(str(account, "id"));
        if (shop != null) {
            ad.add("shop", obj("id", str(shop, "id")));
            // A project of the poster's own shop only.
            JsonObject subShop = api.shops.subShops.get(String.valueOf(str(posted, "sub_shop")));
            if (subShop != null && str(shop, "id").equals(str(subShop, "shop_id"))) {
                ad.add("sub_shop", obj("id", str(subShop, "id")));
            }
        }
        complete(ad);
        boolean bypass = flag(request, "bypass_verification") && shop != null;
        setStatus(ad, unconfirmed(ad) && !bypass ? "unconfirmed" : "confirmed");
        return ad;
    }

    /** The uploaded images (or job-ad creatives) the posted ad names. */
    private JsonObject images(JsonObject posted, String member) {
        List<String> ids = new ArrayList<>();
        for (JsonElement image : posted.has(member) ? posted.getAsJsonArray(member) : new JsonArray()) {
            ids.add(str(image.getAsJsonObject(), "id"));
        }
        return ids.isEmpty() ? null : obj("base_uri", api.url() + "images", "ids", ids);
    }

    private static boolean unconfirmed(JsonObject ad) {
        for (JsonElement phone : ad.getAsJsonObject("contact_card").getAsJsonArray("phone_numbers")) {
            if (!flag(phone.getAsJsonObject(), "verified")) {
                return true;
            }
        }
        return false;
    }

    void put(JsonObject ad) {
        ads.put(str(ad, "id"), ad);
    }

    /**
     * Moves the ad on: "confirmed" (its numbers are verified) becomes "pending_payment" while the
     * listing fee is unpaid, else "pending", which queues it for review.
     */
    void setStatus(JsonObject ad, String status) {
        if ("confirmed".equals(status)) {
            boolean fee = flag(ad, "features.listing_fee") && !api.checkout.listingPaid(str(ad, "id"));
            status = fee ? "pending_payment" : "pending";
        }
        ad.addProperty("status", status);
        ad.remove("rejection");
        if ("pending".equals(status)) {
            reviewQueue.add(str(ad, "id"));
        }
    }

    /** The account verified a phone number: its unconfirmed ads whose numbers are all verified now move on. */
    void confirm(String accountId) {
        JsonObject account = api.accounts.accounts.get(accountId);
        for (JsonObject ad : of(accountId, "unconfirmed")) {
            ad.getAsJsonObject("contact_card").getAsJsonArray("phone_numbers").forEach(phone -> {
                if (Accounts.hasVerified(account, str(phone.getAsJsonObject(), "number"))) {
                    phone.getAsJsonObject().addProperty("verified", true);
                }
            });
            if (!unconfirmed(ad)) {
                setStatus(ad, "confirmed");
            }
        }
    }

    /** The reviewer: every queued ad still pending is published, or rejected as too vague. */
    void review() {
        for (String id : reviewQueue) {
            JsonObject ad = ads.get(id);
            if (ad == null || !"pending".equals(str(ad, "status"))) {
                continue;
            }
            if (String.valueOf(str(ad, "description")).trim().length() < SHORTEST_DESCRIPTION) {
                ad.addProperty("status", "rejected");
                ad.add("rejection", obj("reasons", List.of("too_vague"),
                        "note", "Describe the item in at least " + SHORTEST_DESCRIPTION + " characters."));
            } else {
                ad.addProperty("status", "published");
                ad.addProperty("expires", flag(ad, "features.no_expiration") ? null : now(30));
            }
        }
        reviewQueue.clear();
    }

    void delete(String id, String reason) {
        ads.remove(id);
        deleted.put(id, reason);
        favorites.values().forEach(ids -> ids.remove(id));
    }

    // Search.

    /** GET /serp: the published ads the query finds, a page of them, and what the search offers next. */
    JsonObject serp(Map<String, String> query) {
        List<JsonObject> found = search(query);
        int page = Math.max(1, Integer.parseInt(query.getOrDefault("page", "1")));
        Integer category = query.containsKey("category") ? Integer.valueOf(query.get("category")) : null;
        Integer location = query.containsKey("location") ? Integer.valueOf(query.get("location")) : null;
        JsonObject node = category == null ? null : api.catalog.categories.get(category);
        String vertical = category == null ? "" : api.catalog.vertical(category);
        String text = query.get("query");
        boolean buyNow = false;
        for (JsonObject ad : found) {
            buyNow |= flag(ad, "features.buy_now");
        }
        JsonObject serp = obj(
                "results", simple(found.subList(Math.min(found.size(), (page - 1) * PAGE_SIZE), Math.min(found.size(), page * PAGE_SIZE))),
                "top_ads", simple(promoted(found, "top_ad", page == 1 ? query.getOrDefault("top_ads", "0") : "0")),
                "spotlights", simple(promoted(found, "spotlight", page == 1 ? query.getOrDefault("spotlights", "0") : "0")),
                "categories", breakdown(found, api.catalog.categoryChildren(category), true),
                "locations", breakdown(found, api.catalog.locationChildren(location), false),
                "types", types(found),
                "sort_options", blank(text) ? List.of("date", "price") : List.of("date", "price", "relevance"),
                "sort_option", query.getOrDefault("sort", blank(text) ? "date" : "relevance"),
                "sort_order", query.getOrDefault("order", "price".equals(query.get("sort")) ? "asc" : "desc"),
                "buy_now_filter", obj("applicable", buyNow),
                "layout", node != null && node.has("default_layout") ? str(node, "default_layout") : "classic",
                "enhancements", obj("cars", vertical.equals("vehicles"), "properties", vertical.equals("property"),
                        "jobs", vertical.equals("jobs")),
                "filters", category == null ? new JsonArray() : api.forms.filters(category, query.get("type"), found));
        return obj("serp", serp);
    }

    /** GET /verticals/{key}: the first page of the search in the category with that key, two top ads; null for an unknown key. */
    JsonObject vertical(String key) {
        Integer category = api.catalog.categoryKeys.get(key);
        return category == null ? null : serp(Map.of("category", String.valueOf(category), "top_ads", "2"));
    }

    private JsonArray breakdown(List<JsonObject> found, List<Integer> ids, boolean categories) {
        JsonArray counts = new JsonArray();
        for (Integer id : ids) {
            int count = 0;
            for (JsonObject ad : found) {
                count += categories ? (api.catalog.inCategory(integer(ad, "category.id"), id) ? 1 : 0)
                        : (api.catalog.inLocation(integer(ad, "location.id"), id) ? 1 : 0);
            }
            counts.add(obj("id", id, "count", count));
        }
        return counts;
    }

    private static JsonArray types(List<JsonObject> found) {
        Map<String, Integer> counts = new LinkedHashMap<>();
        found.forEach(ad -> counts.merge(str(ad, "type"), 1, Integer::sum));
        JsonArray types = new JsonArray();
        counts.forEach((key, count) -> types.add(obj("key", key, "count", count)));
        return types;
    }

    private static List<JsonObject> promoted(List<JsonObject> found, String promotion, String max) {
        List<JsonObject> promoted = new ArrayList<>();
        for (JsonObject ad : found) {
            if (promoted.size() < Integer.parseInt(max) && flag(ad, "promotions." + promotion)) {
                promoted.add(ad);
            }
        }
        return promoted;
    }

    /**
     * The published ads that match the query: text (in title or description, any case), category and
     * location (the node or any below it), type, buy_now, by_paying_member (true or false),
     * by_authorized_dealer, by_featured_member, urgent, shop, sub_shop and the "filters" JSON; sorted by sort/order (date newest first unless asked otherwise).
     */
    List<JsonObject> search(Map<String, String> query) {
        JsonArray filters = query.containsKey("filters") ? JsonParser.parseString(query.get("filters")).getAsJsonArray()
                : new JsonArray();
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject ad : published()) {
            if (matches(ad, query, filters)) {
                found.add(ad);
            }
        }
        String text = String.valueOf(query.get("query")).toLowerCase(Locale.ROOT);
        Comparator<JsonObject> order;
        switch (query.getOrDefault("sort", query.containsKey("query") ? "relevance" : "date")) {
            case "price":
                order = Comparator.comparingDouble(ad -> amountOf(String.valueOf(str(ad, "info")).replaceAll(" per .*", "")));
                order = "desc".equals(query.get("order")) ? order.reversed() : order;
                break;
            case "relevance":
                order = Comparator.comparing((JsonObject ad) -> str(ad, "title").toLowerCase(Locale.ROOT).contains(text))
                        .thenComparing(ad -> str(ad, "date")).reversed();
                break;
            default:
                order = Comparator.comparing(ad -> str(ad, "date"));
                order = "asc".equals(query.get("order")) ? order : order.reversed();
        }
        found.sort(order);
        return found;
    }

    private boolean matches(JsonObject ad, Map<String, String> query, JsonArray filters) {
        String text = query.get("query");
        String haystack = (str(ad, "title") + " " + str(ad, "description")).toLowerCase(Locale.ROOT);
        String category = query.get("category");
        String location = query.get("location");
        String type = query.get("type");
        if (!blank(text) && !haystack.contains(text.trim().toLowerCase(Locale.ROOT))
                || category != null && !api.catalog.inCategory(integer(ad, "category.id"), Integer.parseInt(category))
                || location != null && !api.catalog.inLocation(integer(ad, "location.id"), Integer.parseInt(location))
                || type != null && !type.equals(str(ad, "type"))
                || "true".equals(query.get("buy_now")) && !flag(ad, "features.buy_now")
                || query.containsKey("by_paying_member") && Boolean.parseBoolean(query.get("by_paying_member")) != flag(ad, "by_paying_member")
                || "true".equals(query.get("by_authorized_dealer")) && !flag(ad, "by_authorized_dealer")
                || "true".equals(query.get("by_featured_member")) && !flag(ad, "by_featured_member")
                || "true".equals(query.get("urgent")) && !flag(ad, "promotions.urgent_ad")
                || query.containsKey("shop") && !query.get("shop").equals(str(ad, "shop.id"))
                || query.containsKey("sub_shop") && !query.get("sub_shop").equals(str(ad, "sub_shop.id"))) {
            return false;
        }
        int filterCategory = category != null ? Integer.parseInt(category) : integer(ad, "category.id");
        for (JsonElement filter : filters) {
            if (!api.forms.matches(ad, filter.getAsJsonObject(), filterCategory, type != null ? type : str(ad, "type"))) {
                return false;
            }
        }
        return true;
    }
}
