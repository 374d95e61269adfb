package analytics;

import com.bugsnag.android.Bugsnag;

import tracking.EventLog;

/** Taps on links and buttons, left as Bugsnag breadcrumbs and kept in the EventLog under "TapTracker". */
public final class TapTracker {
    public static final TapTracker INSTANCE = new TapTracker();

    private TapTracker() {
    }

    public void track(String screen, String tap) {
        Bugsnag.leaveBreadcrumb(screen + ": " + tap);
        EventLog.add("TapTracker", screen + " " + tap);
    }
}
