package timeutil;

/**
 * The current time as the chat server takes it: milliseconds since the epoch.
 */
public final class TimeUtils {

    private TimeUtils() {
    }

    /** The time as text, e.g. for a conversation's last_seen_at. */
    public static String now() {
        return Long.toString(nowInMillis());
    }

    public static long nowInMillis() {
        return System.currentTimeMillis();
    }
}
