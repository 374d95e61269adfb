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

    /**
     * The phone number as typed without its spaces, dashes, dots and brackets: digits and a
     * leading "+" stay, so "+94 (77) 123-4567" gives "+94771234567".
     */
    public static String stripPhoneNumber(String phoneNumber) {
        return phoneNumber.trim().replaceAll("(?!^\\+)[^0-9]", "");
    }
}
