// Part of the API server stand-in (see ApiServer): what an ad can be sold (its listing fee while it
// waits for payment, the promotions it has not got; products.json), the checkout that makes a
// payment of them, and buy-now (doorstep delivery) orders. The payment pages and vouchers behind the
// checkout are billing, which can't be had: every payment stays unpaid (GET /checkout/payment/{code}
// answers 402, the payment page sends the browser to the failure address) unless a test pays it
// (ApiServer.markPaid), and the only voucher known has no balance (products.json; a test may give it
// one, ApiServer.setVoucherBalance). So does a buy-now order's payment page (GET /payment), unless a
// test pays the order (markPaid with its id).
package apistub;

import static apistub.ApiServer.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Checkout {

    static final String CHECKOUT_API = "/checkout/payments";

    private final ApiServer api;
    private final JsonObject products = seedJson("products.json");
    /** Payments by code: {"code", "ad_identifier", "amount", "processor", "products", "paid"}. */
    final Map<String, JsonObject> payments = new LinkedHashMap<>();
    private final Set<String> listingPaid = new HashSet<>();
    /** Buy-now orders by id. */
    private final Map<String, JsonObject> offers = new LinkedHashMap<>();

    Checkout(ApiServer api) {
        this.api = api;
        api.signedIn("GET", "/ads/([^/]+)/available_products", (exchange, path, account) -> {
            JsonObject ad = api.ads.get(path.group(1));
            return ad == null || !AdStore.isOwner(ad, account) ? error(404, "not_found") : ok(products(ad));
        });
        api.signedIn("POST", CHECKOUT_API, (exchange, path, account) -> checkout(body(exchange), account));
        api.route("GET", CHECKOUT_API + "/([^/]+)/page", (exchange, path) -> page(path.group(1)));
        api.route("GET", CHECKOUT_API + "/([^/]+)/(payment-[a-z]+)", (exchange, path) -> html(path.group(2)));
        api.signedIn("GET", "/checkout/payment/([^/]+)", (exchange, path, account) -> {
            JsonObject payment = payments.get(path.group(1));
            if (payment == null || !AdStore.isOwner(api.ads.get(str(payment, "ad_identifier")), account)) {
                return error(404, "not_found");
            }
            return flag(payment, "paid") ? ok(obj("payment", paid(payment))) : error(402, "unpaid");
        });
        api.route("GET", "/checkout/vouchers/([^/]+)/balance", (exchange, path) -> {
            Answer unusable = unusable(path.group(1));
            return unusable != null ? unusable : ok(obj("balance", vouchers().get(path.group(1)).getAsDouble()));
        });
        api.signedIn("POST", "/checkout/payment/close", (exchange, path, account) -> close(body(exchange), account));
        api.route("POST", "/offer/buy_now", (exchange, path) -> buyNow(body(exchange)));
        api.route("POST", "/offer/update_payment", (exchange, path) -> {
            JsonObject update = body(exchange);
            JsonObject offer = offers.get(str(update, "order_id"));
            if (offer == null) {
                return error(404, "not_found");
            }
            offer.add("payment_status", update.get("payment_status"));
            return ok(new JsonObject());
        });
        // The web site's payment page of a buy-now order (billing): it sends the browser on to the app's
        // failure address while the order is unpaid, to its success address once a test paid it.
        api.route("GET", "/payment", (exchange, path) -> {
            JsonObject offer = offers.get(params(exchange).get("order_id"));
            if (offer == null || Double.parseDouble(params(exchange).get("amount"))
                    != amountOf(str(api.ads.get(str(offer, "ad_id")), "info")) + offer.get("delivery_charge").getAsDouble()) {
                return error(404, "no_such_order");
            }
            return new Answer(302, "").header("Location", api.url() + (flag(offer, "paid") ? "payment-success" : "payment-failed"));
        });
        api.route("GET", "/buy_now/locations", (exchange, path) -> deliveryAreas(params(exchange)));
    }

    /** The listing fee of the category (or of a category above it), or null when posting there is free. */
    Integer listingFee(int categoryId) {
        for (Integer id = categoryId; id != null; id = api.catalog.categoryParent(id)) {
            if (products.getAsJsonObject("listing_fees").has("" + id)) {
                return products.getAsJsonObject("listing_fees").get("" + id).getAsInt();
            }
        }
        return null;
    }

    boolean listingPaid(String adId) {
        return listingPaid.contains(adId);
    }

    private static JsonObject priced(JsonObject product) {
        JsonObject priced = product.deepCopy();
        priced.addProperty("currency", "LKR");
        priced.addProperty("translated_amount", rupees(product.get("amount").getAsDouble()).substring(3));
        return priced;
    }

    private JsonObject listingProduct(JsonObject ad) {
        Integer fee = listingFee(integer(ad, "category.id"));
        return "pending_payment".equals(str(ad, "status")) && fee != null
                ? priced(obj("amount", fee, "variant_identifier", "listing_fee_" + str(ad, "category.id"))) : null;
    }

    /** The promotions the ad can still be given: a published ad's (or one waiting for its listing fee's) not yet active. */
    private JsonArray promotions(JsonObject ad) {
        JsonArray offered = new JsonArray();
        if (!List.of("published", "pending_payment").contains(str(ad, "status"))) {
            return offered;
        }
        for (JsonElement element : products.getAsJsonArray("promotions")) {
            JsonObject promotion = element.getAsJsonObject();
            if (!flag(ad, "promotions." + str(promotion, "kind"))) {
                JsonArray variants = new JsonArray();
                promotion.getAsJsonArray("variants").forEach(variant -> variants.add(priced(variant.getAsJsonObject())));
                offered.add(obj("kind", str(promotion, "kind"), "variants", variants));
            }
        }
        return offered;
    }

    /** AdProducts (also the payment part of a PostAd answer): no products but an empty promotion list when there is nothing to buy. */
    JsonObject products(JsonObject ad) {
        JsonObject listing = listingProduct(ad);
        JsonArray promotions = promotions(ad);
        if (listing == null && promotions.size() == 0) {
            return obj("products", obj("promotions", promotions));
        }
        return obj("checkout_api", CHECKOUT_API,
                "checkout_params_v2", obj("processors", products.get("processors"), "slug", str(ad, "slug")),
                "products", obj("listing_fee", listing, "promotions", promotions));
    }

    /** POST {checkout_api} (PaymentCheckoutParams): a payment of the chosen products of the ad, unpaid. */
    private Answer checkout(JsonObject params, JsonObject account) {
        JsonObject ad = null;
        for (JsonObject own : api.ads.of(str(account, "id"), null)) {
            ad = own.get("slug").getAsString().equals(str(params, "slug")) ? own : ad;
        }
        JsonObject processor = null;
        for (JsonElement element : products.getAsJsonArray("processors")) {
            processor = str(element.getAsJsonObject(), "key").equals(str(params, "processor_key")) ? element.getAsJsonObject() : processor;
        }
        if (ad == null || processor == null) {
            return error(ad == null ? 404 : 422, ad == null ? "not_found" : "unknown_processor");
        }
        JsonObject offered = products(ad);
        double amount = 0;
        List<JsonObject> chosen = new ArrayList<>();
        for (JsonElement element : params.has("products") ? params.getAsJsonArray("products") : new JsonArray()) {
            JsonObject variant = offeredVariant(offered, element.getAsJsonObject());
            if (variant == null) {
                return error(422, "not_offered");
            }
            amount += variant.get("amount").getAsDouble();
            chosen.add(obj("kind", str(element.getAsJsonObject(), "kind"), "variant", variant));
        }
        if (chosen.isEmpty()) {
            return error(422, "no_products");
        }
        String code = "P" + (1001 + payments.size());
        payments.put(code, obj("code", code, "ad_identifier", str(ad, "id"), "amount", amount,
                "processor", str(processor, "type"), "products", chosen, "paid", false));
        String page = "online".equals(str(processor, "type")) ? api.url() + CHECKOUT_API.substring(1) + "/" + code + "/page" : null;
        return created(obj("redirect_url", page, "payment_code", code));
    }

    private static JsonObject offeredVariant(JsonObject offered, JsonObject chosen) {
        String kind = str(chosen, "kind");
        String variantId = str(chosen, "variant_identifier");
        JsonObject listing = (JsonObject) at(offered, "products.listing_fee");
        if ("listing_fee".equals(kind)) {
            return listing != null && variantId.equals(str(listing, "variant_identifier")) ? listing : null;
        }
        JsonElement promotions = at(offered, "products.promotions");
        for (JsonElement promotion : promotions == null ? new JsonArray() : promotions.getAsJsonArray()) {
            for (JsonElement variant : promotion.getAsJsonObject().getAsJsonArray("variants")) {
                if (kind.equals(str(promotion.getAsJsonObject(), "kind")) && variantId.equals(str(variant.getAsJsonObject(), "variant_identifier"))) {
                    return variant.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /** The payment page of the provider: it sends the browser back to the app's address for the outcome. */
    private Answer page(String code) {
        JsonObject payment = payments.get(code);
        if (payment == null) {
            return error(404, "not_found");
        }
        String back = api.url() + CHECKOUT_API.substring(1) + "/" + code + "/payment-"
                + (flag(payment, "paid") ? "success" : "failed") + "?origin=appmaker-android";
        return html("<meta http-equiv=\"refresh\" content=\"0; url=" + back + "\">"
                + "The payment service is not available here. <a href=\""
                + back.replaceAll("payment-[a-z]+", "payment-cancelled") + "\">Cancel</a>");
    }

    private static Answer html(String body) {
        return new Answer(200, ("<html><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8),
                "text/html; charset=utf-8");
    }

    JsonObject vouchers() {
        return products.getAsJsonObject("vouchers");
    }

    /** Why the voucher can't be used: 400 not a voucher code, 404 no such voucher; null when it is known. */
    private Answer unusable(String voucher) {
        if (voucher == null || !voucher.matches("[A-Z0-9]{12}")) {
            return error(400, "invalid_voucher");
        }
        return vouchers().has(voucher) ? null : error(404, "unknown_voucher");
    }

    /** POST /checkout/payment/close (VoucherPayment): pays a voucher payment from the voucher's balance. */
    private Answer close(JsonObject request, JsonObject account) {
        JsonObject payment = payments.get(str(request, "code"));
        if (payment == null || !"voucher".equals(str(payment, "processor"))
                || !AdStore.isOwner(api.ads.get(str(payment, "ad_identifier")), account)) {
            return error(404, "not_found");
        }
        String voucher = str(request, "method.voucher.voucher_code");
        Answer unusable = unusable(voucher);
        if (unusable != null) {
            return unusable;
        }
        payment.addProperty("voucher_code", voucher);
        double balance = vouchers().get(voucher).getAsDouble();
        if (!flag(payment, "paid") && balance < payment.get("amount").getAsDouble()) {
            return error(422, "insufficient_voucher");
        }
        if (!flag(payment, "paid")) {
            vouchers().addProperty(voucher, balance - payment.get("amount").getAsDouble());
            pay(str(payment, "code"));
        }
        return ok(obj("payment", paid(payment)));
    }

    /** A test paid the payment: the listing fee lets the ad on to review, the promotions start. */
    void pay(String code) {
        if (offers.containsKey(code)) {
            offers.get(code).addProperty("paid", true);
            return;
        }
        JsonObject payment = payments.get(code);
        JsonObject ad = api.ads.get(str(payment, "ad_identifier"));
        payment.addProperty("paid", true);
        for (JsonElement product : payment.getAsJsonArray("products")) {
            String kind = str(product.getAsJsonObject(), "kind");
            if ("listing_fee".equals(kind)) {
                listingPaid.add(str(ad, "id"));
                if ("pending_payment".equals(str(ad, "status"))) {
                    api.ads.setStatus(ad, "confirmed");
                }
            } else if (ad != null) {
                ad.getAsJsonObject("promotions").addProperty("urgent_bundle".equals(kind) ? "urgent_ad" : kind, true);
            }
        }
    }

    /** The paid payment as PaymentCompletePromotion reads it. */
    private JsonObject paid(JsonObject payment) {
        JsonArray promotions = new JsonArray();
        for (JsonElement product : payment.getAsJsonArray("products")) {
            JsonObject chosen = product.getAsJsonObject();
            if (!"listing_fee".equals(str(chosen, "kind"))) {
                promotions.add(obj("kind", str(chosen, "kind"), "variant",
                        obj("duration", integer(chosen, "variant.duration"), "count", integer(chosen, "variant.count"))));
            }
        }
        JsonObject metadata = payment.has("voucher_code") ? obj("voucher_code", str(payment, "voucher_code"),
                "voucher_remaining_balance", vouchers().get(str(payment, "voucher_code"))) : null;
        return obj("code", str(payment, "code"), "ad_identifier", str(payment, "ad_identifier"),
                "amount", payment.get("amount"), "processor", str(payment, "processor"),
                "products", obj("promotions", promotions), "metadata", metadata);
    }

    /**
     * POST /offer/buy_now: an order of a buy-now ad; 201 when the buyer's phone number is verified,
     * else 202 with a PIN sent to it (the checkout's verification step).
     */
    private Answer buyNow(JsonObject order) {
        JsonObject ad = api.ads.visible(str(order, "ad_id"), null);
        String phone = str(order, "buyer.phone_number");
        if (ad == null || !flag(ad, "features.buy_now")) {
            return error(404, "not_for_sale");
        }
        if (!isPhoneNumber(phone)) {
            return error(400, "invalid_phone_number");
        }
        if (blank(str(order, "buyer.name")) || blank(str(order, "buyer.address"))) {
            return error(422, "invalid");
        }
        boolean verified = api.accounts.verifiedNumbers.contains(phone) || api.accounts.ownerOf(phone) != null;
        if (!verified) {
            Answer pin = api.accounts.sendPin(phone);
            if (pin.status != 202) {
                return pin;
            }
        }
        String id = String.valueOf(offers.size() + 1);
        order.addProperty("id", id);
        order.addProperty("date", now());
        offers.put(id, order);
        api.deliver("offers", order);
        JsonObject shop = ad.has("shop") ? obj("name", str(ad, "shop.name"), "id", str(ad, "shop.id"), "slug", str(ad, "shop.slug")) : null;
        JsonObject offer = obj("offer", obj("id", id, "price", amountOf(str(ad, "info")), "shop", shop));
        return new Answer(verified ? 201 : 202, offer.toString());
    }

    /** GET /buy_now/locations: the places delivered to, a page at a time, each page linking the next. */
    private Answer deliveryAreas(Map<String, String> query) {
        List<JsonObject> areas = new ArrayList<>();
        api.catalog.locations.forEach((id, node) -> {
            if (Catalog.postable(api.catalog.locations, id) != null) {
                JsonObject region = api.catalog.locations.get(api.catalog.region(id));
                areas.add(obj("id", String.valueOf(id), "area_name", str(node, "name"),
                        "within_capital", "capital-region".equals(str(region, "key")), "locales", obj("en", str(node, "name"))));
            }
        });
        int size = products.get("delivery_page_size").getAsInt();
        int page = Math.max(1, Integer.parseInt(query.getOrDefault("page", "1")));
        int end = Math.min(areas.size(), page * size);
        return ok(obj("locations", areas.subList(Math.min(end, (page - 1) * size), end),
                "next_page_url", end < areas.size() ? api.url() + "buy_now/locations?page=" + (page + 1) : null));
    }
}
