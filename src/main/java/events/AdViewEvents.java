package events;

import tracking.EventLog;

/** Views of buy-now ads, by ad id, kept in the EventLog under "AdViewEvents". */
public final class AdViewEvents {
    public static final AdViewEvents INSTANCE = new AdViewEvents();

    private AdViewEvents() {
    }

    public void trackView(String adId) {
        EventLog.add("AdViewEvents", "view " + adId);
    }
}
