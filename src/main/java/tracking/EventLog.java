package tracking;

import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * There is no analytics server: every tracker writes what it is handed to the log and keeps the
 * last events here, oldest first, so a test can read what a job tracked.
 */
public final class EventLog {
    private static final int MAX_EVENTS = 100;
    private static final LinkedList<String> events = new LinkedList<>();

    private EventLog() {
    }

    /** Adds "tracker: event", dropping the oldest event once MAX_EVENTS are kept. */
    public static synchronized void add(String tracker, String event) {
        Log.d(tracker, event);
        events.add(tracker + ": " + event);
        if (events.size() > MAX_EVENTS) {
            events.removeFirst();
        }
    }

    public static synchronized List<String> getEvents() {
        return new ArrayList<>(events);
    }

    public static synchronized void clear() {
        events.clear();
    }
}
