// Part of the API server stand-in (see ApiServer): the routes of the ads (AdStore holds them and
// their states): search, an ad and its similar ads, my ads and favourites, post, edit, confirm and
// delete, the post and edit forms, images and files, replies, reports, job applications and leads.
package apistub;

import static apistub.ApiServer.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Registers the ad-related HTTP routes on the shared ApiServer in its constructor. Each handler
 * reads the request, checks that the ad exists, that the account owns it or that the input is
 * valid, and answers with a JSON Answer or an error status. Ads are read and changed through the
 * server's AdStore, while replies, reports, leads and job applications are appended to the
 * server's named inboxes by deliver. Uploaded images and files stay in this object's uploads map,
 * under ids built from the map's current size, and GET /images falls back to bundled PNG
 * resources. Handlers run inside the server's synchronized dispatch, so they touch this state one
 * request at a time.
 */
final class Ads {

    static final List<String> STATES = Arrays.asList("published", "pending", "unconfirmed", "rejected", "deactivated",
            "pending_payment");
    static final List<String> REPORT_REASONS = Arrays.asList("fraud", "duplicate", "spam", "wrong_category", "offensive",
            "other");
    static final List<String> SAFETY_TIPS = Arrays.asList("Meet the seller in a safe public place.",
            "Check the item before you pay.", "Never pay in advance or send money to strangers.");

    private final ApiServer api;
    private final AdStore ads;
    /** Uploaded images and files (the multipart part's bytes), by id. */
    private final Map<String, byte[]> uploads = new HashMap<>();

    Ads(ApiServer api) {
        this.api = api;
        this.ads = api.ads;
        api.route("GET", "/serp", (exchange, path) -> ok(ads.serp(params(exchange))));
        api.route("GET", "/verticals/([^/]+)", (exchange, path) -> {
            JsonObject vertical = ads.vertical(path.group(1));
            return vertical == null ? error(404, "not_found") : ok(vertical);
        });
        api.signedIn("GET", "/ads", (exchange, path, account) -> list(params(exchange), account));
        api.route("GET", "/ads/([^/]+)", (exchange, path) -> show(exchange, path.group(1)));
        api.signedIn("POST", "/ads", (exchange, path, account) -> save(exchange, account, null));
        api.signedIn("PUT", "/ads/([^/]+)", (exchange, path, account) -> save(exchange, account, path.group(1)));
        api.signedIn("DELETE", "/ads/([^/]+)", (exchange, path, account) -> {
            String reason = str(body(exchange), "reason");
            Answer refused = refuse(path.group(1), account);
            if (refused != null || blank(reason)) {
                return refused != null ? refused : error(422, "no_reason");
            }
            ads.delete(path.group(1), reason);
            return noContent();
        });
        api.signedIn("POST", "/ads/([^/]+)/confirmation", (exchange, path, account) -> {
            Answer refused = refuse(path.group(1), account);
            if (refused != null || !"unconfirmed".equals(str(ads.get(path.group(1)), "status"))) {
                return refused != null ? refused : error(409, "not_unconfirmed");
            }
            ads.confirm(str(account, "id"));
            return "unconfirmed".equals(str(ads.get(path.group(1)), "status"))
                    ? error(422, "unverified_phone_number") : noContent();
        });
        api.route("POST", "/ads/([^/]+)/replies", (exchange, path) -> reply(exchange, path.group(1)));
        api.route("POST", "/ads/([^/]+)/reports", (exchange, path) -> {
            JsonObject report = body(exchange).getAsJsonObject("report");
            if (ads.visible(path.group(1), api.accounts.signedIn(exchange)) == null) {
                return error(404, "not_found");
            }
            if (!REPORT_REASONS.contains(str(report, "reason"))) {
                return error(422, "invalid_reason");
            }
            report.addProperty("ad_id", path.group(1));
            report.addProperty("date", now());
            api.deliver("reports", report);
            return created(new JsonObject());
        });
        api.signedIn("POST", "/ads/([^/]+)/dashboard_apply", (exchange, path, account) -> apply(path.group(1), account));

        api.signedIn("GET", "/post_ad_forms/(\\d+)/(\\d+)/([a-z_]+)", (exchange, path, account) ->
                postForm(exchange, account, Integer.parseInt(path.group(1)), Integer.parseInt(path.group(2)), path.group(3)));
        api.signedIn("GET", "/edit_ad_forms/([^/]+)", (exchange, path, account) -> {
            Answer refused = refuse(path.group(1), account);
            if (refused != null) {
                return refused;
            }
            JsonObject ad = ads.get(path.group(1));
            JsonObject form = adForm(exchange, account, integer(ad, "category.id"), str(ad, "type"), api.forms.values(ad));
            return ok(obj("ad", AdStore.simple(ad), "ad_form", form)).header("Version", Forms.VERSION);
        });
        api.route("GET", "/lead_generation_forms/(\\d+)/([a-z_]+)", (exchange, path) -> {
            JsonArray fields = api.forms.leadForm(Integer.parseInt(path.group(1)));
            return fields == null ? error(404, "no_lead_form") : ok(obj("fields", fields));
        });
        api.route("POST", "/leads/create", (exchange, path) -> {
            JsonObject lead = body(exchange);
            if (!isPhoneNumber(str(lead, "phone_number")) || ads.get(str(lead, "ad_id")) == null) {
                return error(422, "invalid");
            }
            lead.addProperty("date", now());
            api.deliver("leads", lead);
            return created(new JsonObject());
        });

        api.signedIn("POST", "/images", (exchange, path, account) -> {
            byte[] image = filePart(exchange);
            BufferedImage read = image == null ? null : ImageIO.read(new ByteArrayInputStream(image));
            if (read == null) {
                return error(422, "not_an_image");
            }
            String id = "img-" + (uploads.size() + 1);
            uploads.put(id, image);
            return created(obj("image", obj("id", id, "width", read.getWidth(), "height", read.getHeight())));
        });
        // ImageUrlBuilder asks for {base_uri}/{id}/{width}/{height}/{fitted|cropped}.jpg: the image as uploaded,
        // or a seed ad's photo.
        api.route("GET", "/images/([^/]+)(/.*)?", (exchange, path) -> {
            if (uploads.containsKey(path.group(1))) {
                return new Answer(200, uploads.get(path.group(1)), "image/jpeg");
            }
            try (InputStream seed = Ads.class.getResourceAsStream("/apistub/images/" + path.group(1) + ".png")) {
                return seed == null ? error(404, "not_found") : new Answer(200, seed.readAllBytes(), "image/png");
            }
        });
        api.route("POST", "/files", (exchange, path) -> {
            byte[] file = filePart(exchange);
            if (file == null || file.length == 0) {
                return error(422, "no_file");
            }
            String id = "file-" + (uploads.size() + 1);
            uploads.put(id, file);
            return created(obj("file", obj("id", id)));
        });

        api.signedIn("GET", "/favorites", (exchange, path, account) ->
                ok(json(new ArrayList<>(ads.favorites(str(account, "id"))))));
        api.signedIn("POST", "/favorites/([^/]+)", (exchange, path, account) -> {
            if (ads.visible(path.group(1), account) == null) {
                return error(404, "not_found");
            }
            ads.favorites(str(account, "id")).add(path.group(1));
            return noContent();
        });
        api.signedIn("DELETE", "/favorites/([^/]+)", (exchange, path, account) -> {
            ads.favorites(str(account, "id")).remove(path.group(1));
            return noContent();
        });
    }

    /** Why the account may not change the ad (404 unknown, 403 not its own), or null when it may. */
    private Answer refuse(String id, JsonObject account) {
        JsonObject ad = ads.get(id);
        return ad == null ? error(404, "not_found") : AdStore.isOwner(ad, account) ? null : error(403, "not_your_ad");
    }

    /** GET /ads: the account's ads in a state (?state=), or its favourites (?favorites=true), a page at a time. */
    private Answer list(Map<String, String> query, JsonObject account) {
        List<JsonObject> found = new ArrayList<>();
        String filter;
        if ("true".equals(query.get("favorites"))) {
            filter = "favorites=true";
            // The favourite added last comes first.
            for (String id : ads.favorites(str(account, "id"))) {
                if (ads.visible(id, account) != null) {
                    found.add(0, ads.get(id));
                }
            }
        } else if (query.containsKey("state") && !STATES.contains(query.get("state"))) {
            return error(422, "unknown_state");
        } else {
            filter = query.containsKey("state") ? "state=" + query.get("state") : "";
            found = ads.of(str(account, "id"), query.get("state"));
        }
        int page = Math.max(1, Integer.parseInt(query.getOrDefault("page", "1")));
        int end = Math.min(found.size(), page * AdStore.PAGE_SIZE);
        String next = end < found.size() ? api.url() + "ads?" + filter + "&page=" + (page + 1) : null;
        return ok(obj("ads", AdStore.simple(found.subList(Math.min(end, (page - 1) * AdStore.PAGE_SIZE), end)),
                "next_page_url", next));
    }

    /** GET /ads/{id}?similar_ads=n: the ad (published, or the viewer's own), n similar ads and the safety tips. */
    private Answer show(HttpExchange exchange, String id) {
        JsonObject viewer = api.accounts.signedIn(exchange);
        JsonObject ad = ads.visible(id, viewer);
        if (ad == null) {
            return error(404, "not_found");
        }
        if (!AdStore.isOwner(ad, viewer)) {
            ads.viewed(ad);
        }
        int wanted = Integer.parseInt(params(exchange).getOrDefault("similar_ads", "0"));
        List<JsonObject> similar = new ArrayList<>();
        for (JsonObject other : ads.search(Map.of("category", str(ad, "category.id")))) {
            if (similar.size() < wanted && !id.equals(str(other, "id"))) {
                similar.add(other);
            }
        }
        JsonObject shown = ad;
        if (ad.has("job") && viewer != null) {
            // A job asks for the profile's required details; the viewer's profile lacks these.
            shown = ad.deepCopy();
            shown.getAsJsonObject("job").add("missing_job_seeker_attributes", api.forms.missingResume(api.accounts.resume(str(viewer, "id"))));
        }
        if (AdStore.isOwner(ad, viewer)) {
            // Only the owner sees the ad's statistics: views by others, and replies and applications sent.
            int leads = 0;
            for (String inbox : new String[]{"replies", "applications"}) {
                for (JsonObject item : api.inboxes.getOrDefault(inbox, new ArrayList<>())) {
                    leads += id.equals(str(item, "ad_id")) ? 1 : 0;
                }
            }
            shown = shown.deepCopy();
            shown.add("statistics", obj("views", ads.views(id), "leads", leads));
        }
        return ok(obj("ad", shown, "similar_ads", AdStore.simple(similar), "safety_tips", SAFETY_TIPS));
    }

    /** POST /ads (id null) or PUT /ads/{id}: the ad from the PostAd body, in the state it reaches. */
    private Answer save(HttpExchange exchange, JsonObject account, String id) throws IOException {
        JsonObject previous = id == null ? null : ads.get(id);
        Answer refused = id == null ? null : refuse(id, account);
        if (refused != null || previous != null && "deactivated".equals(str(previous, "status"))) {
            return refused != null ? refused : error(422, "expired");
        }
        if (!Forms.VERSION.equals(exchange.getRequestHeaders().getFirst("Ad-Form-Version"))) {
            return error(409, "form_version_changed");
        }
        JsonObject ad;
        try {
            ad = ads.build(account, body(exchange), previous);
        } catch (IllegalArgumentException e) {
            return error(422, "invalid_" + e.getMessage());
        }
        ads.put(ad);
        JsonObject answer = api.checkout.products(ad);
        answer.add("ad", ad);
        return new Answer(id == null ? 201 : 200, answer.toString());
    }

    private Answer postForm(HttpExchange exchange, JsonObject account, int categoryId, int locationId, String adType) {
        JsonObject category = Catalog.postable(api.catalog.categories, categoryId);
        if (category == null || Catalog.postable(api.catalog.locations, locationId) == null
                || !strings(category, "ad_types").contains(adType)) {
            return error(422, "invalid");
        }
        if ("sub_shop".equals(str(category, "serp_type")) && subShops(account).size() == 0) {
            return error(428, "no_sub_shop");
        }
        return ok(obj("ad_form", adForm(exchange, account, categoryId, adType, new JsonObject())))
                .header("Version", Forms.VERSION);
    }

    /** The AdForm: the fields holding the values, and what the category and the account allow. */
    private JsonObject adForm(HttpExchange exchange, JsonObject account, int categoryId, String adType, JsonObject values) {
        Map<String, String> query = params(exchange);
        String treeField = first(query.get("tree_fields"));
        String parent = first(query.get("parents"));
        boolean jobs = "jobs".equals(api.catalog.vertical(categoryId));
        Double buyNow = api.forms.buyNowMinimum(categoryId);
        boolean shop = api.shops.ofAccount(str(account, "id")) != null;
        boolean subShopCategory = "sub_shop".equals(str(api.catalog.categories.get(categoryId), "serp_type"));
        return obj("form", api.forms.fields(categoryId, adType, values, treeField, parent),
                "enhancements", obj("jobs", jobs, "properties", "property".equals(api.catalog.vertical(categoryId)),
                        "images", !jobs, "require_images", "property".equals(api.catalog.vertical(categoryId)), "max_images", 5,
                        "creatives", jobs, "require_creatives", false, "max_creatives", 1),
                "bypass_verification", shop,
                "terms_acceptance_required", jobs,
                "buy_now", buyNow == null ? null : obj("opt_in_eligible", true, "min_price", buyNow, "currency", "LKR",
                        "translated_min_price", rupees(buyNow), "opt_in", obj("checked_by_default", false)),
                "subscription", api.accounts.isMember(str(account, "id"))
                        ? obj("count", ads.of(str(account, "id"), "published").size(), "limit", 50) : null,
                "dynamic_title", false,
                "sub_shops", subShopCategory ? subShops(account) : null);
    }

    /** The first value of a one-element JSON array parameter (["brand"]), or null. */
    private static String first(String array) {
        if (array == null) {
            return null;
        }
        JsonArray values = JsonParser.parseString(array).getAsJsonArray();
        return values.size() == 0 ? null : values.get(0).getAsString();
    }

    private JsonArray subShops(JsonObject account) {
        JsonArray items = new JsonArray();
        JsonObject shop = api.shops.ofAccount(str(account, "id"));
        api.shops.subShops.values().forEach(subShop -> {
            if (shop != null && str(shop, "id").equals(str(subShop, "shop_id"))) {
                items.add(obj("key", str(subShop, "id"), "label", str(subShop, "name")));
            }
        });
        return items;
    }

    /** POST /ads/{id}/replies: a reply (a job application by e-mail) to a published ad. */
    private Answer reply(HttpExchange exchange, String id) throws IOException {
        JsonObject ad = ads.visible(id, null);
        JsonObject reply = body(exchange).getAsJsonObject("reply");
        if (ad == null) {
            return error(404, "not_found");
        }
        if (blank(str(reply, "name")) || blank(str(reply, "message")) || blank(str(reply, "email")) && blank(str(reply, "phone"))) {
            return error(422, "invalid");
        }
        for (JsonElement file : reply.has("files") ? reply.getAsJsonArray("files") : new JsonArray()) {
            if (!uploads.containsKey(str(file.getAsJsonObject(), "id"))) {
                return error(422, "unknown_file");
            }
        }
        JsonObject sender = api.accounts.signedIn(exchange);
        reply.add("ad_id", json(id));
        reply.add("seller_id", json(str(ad, "account.id")));
        reply.add("account_id", sender == null ? null : json(str(sender, "id")));
        reply.addProperty("date", now());
        api.deliver("replies", reply);
        return created(new JsonObject());
    }

    /** POST /ads/{id}/dashboard_apply: applies to a job ad with the account's job-seeker profile. */
    private Answer apply(String id, JsonObject account) {
        JsonObject ad = ads.visible(id, null);
        if (ad == null || !"jobs".equals(api.catalog.vertical(integer(ad, "category.id")))) {
            return error(404, "no_job_ad");
        }
        if (!flag(account, "has_job_seeker_profile")) {
            return error(422, "no_job_seeker_profile");
        }
        for (JsonObject application : api.inboxes.getOrDefault("applications", new ArrayList<>())) {
            if (id.equals(str(application, "ad_id")) && str(account, "id").equals(str(application, "account_id"))) {
                return error(226, "already_applied");
            }
        }
        api.deliver("applications", obj("ad_id", id, "seller_id", str(ad, "account.id"), "account_id", str(account, "id"),
                "date", now()));
        return created(new JsonObject());
    }

    /** The bytes of the (first) file in a multipart/form-data body, or null. */
    private static byte[] filePart(HttpExchange exchange) throws IOException {
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        byte[] body = bytes(exchange);
        int boundaryAt = type.indexOf("boundary=");
        if (boundaryAt < 0) {
            return null;
        }
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int start = text.indexOf("\r\n\r\n");
        int end = text.lastIndexOf("\r\n--" + type.substring(boundaryAt + "boundary=".length()));
        return start < 0 || end < start ? null : Arrays.copyOfRange(body, start + 4, end);
    }
}
