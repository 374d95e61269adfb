package se.bratato.api.models;

/**
 * One entry of a product push's "deeplinks" array: {"key": "TEXT", "deeplink": "https://..."}. The
 * key says where the link goes on the notification: TEXT is the tap on the notification itself,
 * the keys of NotificationActions are its buttons.
 */
public class ProductNotification {

    private String key;
    private String deeplink;

    public String getKey() {
        return key;
    }

    public String getDeeplink() {
        return deeplink;
    }
}
