package analytics;

import android.content.Context;

import tracking.EventLog;

/**
 * Ad-campaign conversions (a conversion label from the resources) and the categories buyers show
 * interest in, kept in the EventLog under "BuyerTracker".
 */
public class BuyerTracker {
    private final Context context;

    public BuyerTracker(Context context) {
        this.context = context;
    }

    public void trackConversion(int labelResId) {
        EventLog.add("BuyerTracker", "conversion " + context.getString(labelResId));
    }

    public void trackCategory(String category) {
        EventLog.add("BuyerTracker", "category " + category);
    }
}
