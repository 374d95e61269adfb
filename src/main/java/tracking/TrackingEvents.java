/*
 * Builds an attribute map for each marketing event, merges the registered super properties into
 * it, sends it to WebEngage and logs the same map. The trackEvent overloads all narrow down to the
 * six-argument one, with absent parts passed as null. trackShop, trackCheckout, trackPayNow and
 * trackLogin build their own maps but share putAd, putActions and send. User attributes go
 * straight to the WebEngage user without passing through send. The super property map is the one
 * piece of shared state, and every access locks on it.
 */
package tracking;

import analytics.AnalyticsDevice;

import com.webengage.sdk.android.WebEngage;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;

import se.bratato.api.models.response.SessionAccount;
import se.bratato.api.models.response.SimpleAd;
import se.bratato.api.models.response.SimpleShop;

/**
 * Marketing events and user attributes, handed to WebEngage and kept in the EventLog under
 * "TrackingEvents". Event names, keys and actions are the constants' names in lower case; every
 * event carries the registered super properties.
 */
public final class TrackingEvents {
    /**
     * Sent through text(), so AD_POSTED goes out as the event "ad_posted".
     */
    public enum EventType {
        AD_FAVOURITE, AD_POSTED, APP_OPENED, APPLY_JOB_SUBMITTED, BUY_NOW_ORDER_PLACED, CATEGORY_SELECTION_PAGE,
        INSURANCE_SUBMIT, POST_AD_CLICK, POST_AD_LOGIN_PAGE, POST_AD_PAGE, PRODUCT_VIEWED, PROMOTE_AD,
        PROMOTION_PAGE_VIEWED, REPLY, RESUME_UPDATE, SHOP_REPLIES, SHOP_VIEWED, SIGNED_UP_SUCCESSFULLY
    }

    /**
     * Listed under the "actions" attribute, in the order given.
     */
    public enum EventAction {
        EVENT_ACTION_APPLY_NOW, EVENT_ACTION_ASK_SELLER, EVENT_ACTION_BUY_NOW, EVENT_ACTION_CALL, EVENT_ACTION_CHAT,
        EVENT_ACTION_EMAIL, RESUME_UPDATE_FLOW_APPLY_JOB, RESUME_UPDATE_FLOW_MY_ACCOUNT,
        RESUME_UPDATE_SECTION_PERSONAL_DETAILS, RESUME_UPDATE_SECTION_PROFESSIONAL_DETAILS,
        RESUME_UPDATE_SECTION_WORK_HISTORY, SIGN_UP_CHANNEL_EMAIL
    }

    public enum EventParam {
        DEEPLINK, LANGUAGE, ORDER_ID, PAGE, PRICE, RESUME_COMPLETENESS, USERID
    }

    /** User attributes. */
    public enum Key {
        LANGUAGE_PREFERENCE, MEMBERSHIP_CATEGORY, MEMBERSHIP_PACKAGE, MEMBERSHIP_STATUS
    }

    /**
     * Sent as the login "channel" attribute or as the sign_up_channel user attribute, e.g.
     * "login_channel_google".
     */
    public enum LoginChannel {
        LOGIN_CHANNEL_EMAIL, LOGIN_CHANNEL_GOOGLE, SIGN_UP_CHANNEL_EMAIL
    }

    /** Super properties: PLATFORM is the device's platform. */
    public enum AppPlatform {
        PLATFORM
    }

    /**
     * Insertion-ordered and shared by every sending thread; registerSuperProperty and send both
     * lock on the map itself.
     */
    private static final Map<String, Object> superProperties = new LinkedHashMap<>();

    private TrackingEvents() {
    }

    public static void trackScreen(String screen) {
        // A screen view goes to WebEngage's screen navigation rather than being sent as an event,
        // so no super properties are attached.
        WebEngage.get().analytics().screenNavigated(screen);
        EventLog.add("TrackingEvents", "screen " + screen);
    }

    public static void trackEvent(EventType type) {
        trackEvent(type, null, null, null, null, null);
    }

    public static void trackEvent(EventType type, EventAction action) {
        // Wraps the single action in a list: EVENT_ACTION_CALL is sent as "actions" =
        // ["event_action_call"].
        List<EventAction> actions = new ArrayList<>();
        actions.add(action);
        trackEvent(type, actions);
    }

    public static void trackEvent(EventType type, List<EventAction> actions) {
        trackEvent(type, null, null, null, actions, null);
    }

    public static void trackEvent(EventType type, Map<EventParam, ?> params) {
        trackEvent(type, null, null, null, null, params);
    }

    public static void trackEvent(EventType type, Number categoryId, Number locationId, SimpleAd ad) {
        trackEvent(type, categoryId, locationId, ad, null, null);
    }

    public static void trackEvent(EventType type, Number categoryId, Number locationId, SimpleAd ad,
            List<EventAction> actions) {
        trackEvent(type, categoryId, locationId, ad, actions, null);
    }

    public static void trackEvent(EventType type, Number categoryId, Number locationId, SimpleAd ad,
            Map<EventParam, ?> params) {
        trackEvent(type, categoryId, locationId, ad, null, params);
    }

    /** Category and location ids, ad, actions and parameters are each left out when null. */
    public static void trackEvent(EventType type, Number categoryId, Number locationId, SimpleAd ad,
            List<EventAction> actions, Map<EventParam, ?> params) {
        // LinkedHashMap keeps insertion order, so the log line lists the ids, then the ad, actions
        // and parameters, and finally the super properties.
        Map<String, Object> attributes = new LinkedHashMap<>();
        if (categoryId != null) {
            attributes.put("category_id", categoryId);
        }
        if (locationId != null) {
            attributes.put("location_id", locationId);
        }
        putAd(attributes, ad);
        putActions(attributes, actions);
        if (params != null) {
            for (Map.Entry<EventParam, ?> param : params.entrySet()) {
                // Parameter keys become lowercased names, so ORDER_ID becomes "order_id"; PRICE
                // becomes "price" and replaces the price putAd added.
                attributes.put(text(param.getKey()), param.getValue());
            }
        }
        send(text(type), attributes);
    }

    public static void trackShop(EventType type, SimpleShop shop, List<EventAction> actions) {
        Map<String, Object> attributes = new LinkedHashMap<>();
        // The shop must not be null, since its id and name are read directly.
        attributes.put("shop_id", shop.getId());
        attributes.put("shop_name", shop.getName());
        putActions(attributes, actions);
        send(text(type), attributes);
    }

    /**
     * A checkout's outcome ("Success", "Failure", "Cancel") for the ad (null when unknown), with the
     * products bought, the revenue and how it was paid.
     */
    public static void trackCheckout(SimpleAd ad, String status, JSONArray products, boolean online,
            boolean listing, boolean promotionAndListing, double revenue, String processor, String paymentCode) {
        Map<String, Object> attributes = new LinkedHashMap<>();
        putAd(attributes, ad);
        attributes.put("status", status);
        // String.valueOf turns the JSON array into its text, and a null array into "null".
        attributes.put("products", String.valueOf(products));
        attributes.put("online", online);
        attributes.put("listing", listing);
        attributes.put("promotion_and_listing", promotionAndListing);
        attributes.put("revenue", revenue);
        attributes.put("processor", processor);
        attributes.put("payment_code", paymentCode);
        send("checkout", attributes);
    }

    /** A tap on "pay now"; amount is the listing fee, 0 without one. */
    public static void trackPayNow(SimpleAd ad, boolean hasListingFee, double amount) {
        Map<String, Object> attributes = new LinkedHashMap<>();
        putAd(attributes, ad);
        attributes.put("listing_fee", hasListingFee);
        attributes.put("amount", amount);
        send("pay_now", attributes);
    }

    /** Names the WebEngage user after the signed-in account and tracks the login. */
    public static void trackLogin(SessionAccount sessionAccount, LoginChannel channel) {
        // Identifies the WebEngage user by account id before the login event is sent.
        WebEngage.get().user().login(sessionAccount.getAccount().getId());
        Map<String, Object> attributes = new LinkedHashMap<>();
        attributes.put("channel", text(channel));
        send("login", attributes);
    }

    private static void putAd(Map<String, Object> attributes, SimpleAd ad) {
        // A null ad adds nothing; otherwise it adds four keys, with the ad type given in
        // AnalyticsDevice's naming.
        if (ad != null) {
            attributes.put("ad_id", ad.getId());
            attributes.put("ad_title", ad.getTitle());
            attributes.put("ad_type", AnalyticsDevice.getAdTypeName(ad.getType()));
            attributes.put("price", ad.getPriceInNumber());
        }
    }

    private static void putActions(Map<String, Object> attributes, List<EventAction> actions) {
        // A null list adds no "actions" key, while an empty list adds an empty one.
        if (actions != null) {
            List<String> names = new ArrayList<>();
            for (EventAction action : actions) {
                names.add(text(action));
            }
            attributes.put("actions", names);
        }
    }

    private static void send(String event, Map<String, Object> attributes) {
        // The super properties are copied in last, so one whose key matches an event attribute
        // replaces it; "platform" is the only key registerSuperProperty can add.
        synchronized (superProperties) {
            attributes.putAll(superProperties);
        }
        WebEngage.get().analytics().track(event, attributes);
        EventLog.add("TrackingEvents", "event " + event + " " + attributes);
    }

    public static void registerSuperProperty(AppPlatform property) {
        synchronized (superProperties) {
            // The platform value is read once, at registration, and reused for every later event.
            superProperties.put(text(property), AnalyticsDevice.getPlatform());
        }
    }

    public static void setProperty(Key key, String value) {
        // Goes straight to the WebEngage user profile; super properties are not involved.
        WebEngage.get().user().setAttribute(text(key), value);
        EventLog.add("TrackingEvents", "user " + text(key) + " " + value);
    }

    public static void setPhoneNumber(String phoneNumber) {
        WebEngage.get().user().setPhoneNumber(phoneNumber);
        EventLog.add("TrackingEvents", "user phone " + phoneNumber);
    }

    /** The channel the user signed up through, kept as a user attribute. */
    public static void trackSignUp(LoginChannel channel) {
        WebEngage.get().user().setAttribute("sign_up_channel", text(channel));
        EventLog.add("TrackingEvents", "user sign_up_channel " + text(channel));
    }

    /** The language a locale tag ("en", "si_LK") names, in English, as the language attribute holds it. */
    public static String languageValue(String locale) {
        // Underscores become hyphens so that Locale.forLanguageTag accepts the tag: "si_LK"
        // becomes "si-LK" and gives "Sinhala", and "en" gives "English".
        return Locale.forLanguageTag(locale.replace('_', '-')).getDisplayLanguage(Locale.ENGLISH);
    }

    private static String text(Enum<?> constant) {
        // Locale.ROOT keeps the lowercasing the same under any device locale; under a Turkish
        // default locale, "I" would become a dotless ı.
        return constant.name().toLowerCase(Locale.ROOT);
    }
}
