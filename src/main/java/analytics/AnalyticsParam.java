/*
 * An immutable key/value pair, created only through the static factories because the constructor
 * is private. Each factory fixes the key string, and the caller supplies only the value, which is
 * stored as given, null included. The overloads taking a long turn the id into text first, so
 * categoryId(42L) gives key "category_id" with value "42".
 */
package analytics;

/**
 * One named parameter (custom dimension) sent with an Analytics event or screen view. The key is
 * the factory method's name in snake case.
 */
public final class AnalyticsParam {
    /**
     * One of the fixed snake_case keys the factories below set; callers cannot choose another.
     */
    private final String key;
    /**
     * Kept as text even for ids and prices; it may be null, since no factory checks it.
     */
    private final String value;

    /**
     * Private, so a key can only come from one of the factories.
     */
    private AnalyticsParam(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public static AnalyticsParam adId(String id) {
        return new AnalyticsParam("ad_id", id);
    }

    public static AnalyticsParam adTitle(String title) {
        return new AnalyticsParam("ad_title", title);
    }

    public static AnalyticsParam adType(String type) {
        return new AnalyticsParam("ad_type", type);
    }

    public static AnalyticsParam appVersion(String version) {
        return new AnalyticsParam("app_version", version);
    }

    /** "Yes" or "No". */
    public static AnalyticsParam buyNow(String buyNow) {
        return new AnalyticsParam("buy_now", buyNow);
    }

    public static AnalyticsParam categoryId(String id) {
        return new AnalyticsParam("category_id", id);
    }

    /**
     * Delegates to the String overload, so both forms produce the same key; e.g. 7L becomes "7".
     */
    public static AnalyticsParam categoryId(long id) {
        return categoryId(String.valueOf(id));
    }

    public static AnalyticsParam categoryName(String name) {
        return new AnalyticsParam("category_name", name);
    }

    public static AnalyticsParam deviceInfo(String info) {
        return new AnalyticsParam("device_info", info);
    }

    /**
     * The key is "category_key", which does not follow the method's own name.
     */
    public static AnalyticsParam forCategoryKey(String key) {
        return new AnalyticsParam("category_key", key);
    }

    public static AnalyticsParam locationId(String id) {
        return new AnalyticsParam("location_id", id);
    }

    /**
     * Same conversion as categoryId(long): String.valueOf, then the String overload.
     */
    public static AnalyticsParam locationId(long id) {
        return locationId(String.valueOf(id));
    }

    public static AnalyticsParam locationName(String name) {
        return new AnalyticsParam("location_name", name);
    }

    /** "Yes" or "No". */
    public static AnalyticsParam loggedIn(String loggedIn) {
        return new AnalyticsParam("logged_in", loggedIn);
    }

    public static AnalyticsParam osVersion(String version) {
        return new AnalyticsParam("os_version", version);
    }

    public static AnalyticsParam parentCategoryId(String id) {
        return new AnalyticsParam("parent_category_id", id);
    }

    public static AnalyticsParam parentCategoryKey(String key) {
        return new AnalyticsParam("parent_category_key", key);
    }

    public static AnalyticsParam parentCategoryName(String name) {
        return new AnalyticsParam("parent_category_name", name);
    }

    public static AnalyticsParam parentLocationId(String id) {
        return new AnalyticsParam("parent_location_id", id);
    }

    public static AnalyticsParam parentLocationName(String name) {
        return new AnalyticsParam("parent_location_name", name);
    }

    public static AnalyticsParam platform(String platform) {
        return new AnalyticsParam("platform", platform);
    }

    public static AnalyticsParam price(String price) {
        return new AnalyticsParam("price", price);
    }

    public static AnalyticsParam shopName(String name) {
        return new AnalyticsParam("shop_name", name);
    }

    /** The slug of the ad or shop the screen or event is about. */
    public static AnalyticsParam slug(String slug) {
        return new AnalyticsParam("slug", slug);
    }

    /**
     * Gives "key=value", e.g. "ad_id=123"; a null value prints as "ad_id=null".
     */
    @Override
    public String toString() {
        return key + "=" + value;
    }
}
