package tracking;

import com.snowplowanalytics.snowplow.tracker.events.EcommerceTransaction;
import com.snowplowanalytics.snowplow.tracker.events.EcommerceTransactionItem;

/**
 * Structured events (category, action, optional label and property), screen views and e-commerce
 * transactions. No Snowplow tracker or emitter is built, there being no collector: each event is
 * kept in the EventLog under "EventTracker".
 */
public final class EventTracker {
    private EventTracker() {
    }

    public static void trackScreen(String screen) {
        EventLog.add("EventTracker", "screen " + screen);
    }

    public static void trackScreen(String screen, String label, Object property) {
        EventLog.add("EventTracker", "screen " + screen + " " + label + " " + property);
    }

    public static void trackEvent(String category, String action) {
        EventLog.add("EventTracker", "event " + category + "/" + action);
    }

    /** The property is sent as its text (an id, or a JSON payload). */
    public static void trackEvent(String category, String action, String label, Object property) {
        EventLog.add("EventTracker", "event " + category + "/" + action + " " + label + " " + property);
    }

    /** A property of the signed-in user, set from the named screen. */
    public static void setUserProperty(String screen, String key, String value) {
        EventLog.add("EventTracker", "user " + key + " " + value + " (" + screen + ")");
    }

    /** A push notification of the given type was opened; ad is "" when it names no ad. */
    public static void trackNotificationOpened(String type, String extras, String label, String ad) {
        EventLog.add("EventTracker", "notification opened " + type + " " + extras + " " + label + " " + ad);
    }

    public static void trackTransaction(EcommerceTransaction transaction) {
        StringBuilder text = new StringBuilder("transaction ").append(transaction.getDataPayload());
        for (EcommerceTransactionItem item : transaction.getItems()) {
            text.append(" item ").append(item.getDataPayload());
        }
        EventLog.add("EventTracker", text.toString());
    }
}
