package text;

/**
 * The app's own string helpers.
 */
public final class StringUtils {

    private StringUtils() {
    }

    /**
     * Null-safe and case-insensitive, as HTTP header names compare (ApiWrapper matches response
     * header names with it; servers and HTTP/2 may send them in any case). Two nulls are equal.
     */
    public static boolean areEqual(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }
}
