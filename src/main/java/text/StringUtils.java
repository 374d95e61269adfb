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

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence text) {
        return !isEmpty(text);
    }

    /** The same as isEmpty. */
    public static boolean isNullOrEmpty(CharSequence text) {
        return isEmpty(text);
    }

    /** Holds a character other than white space. */
    public static boolean hasText(CharSequence text) {
        return text != null && text.toString().trim().length() > 0;
    }

    /** The text trimmed, or null when nothing is left: an optional field not filled in. */
    public static String normalize(String text) {
        return hasText(text) ? text.trim() : null;
    }

    /** Where part first occurs in text, -1 if nowhere or either is null. */
    public static int indexOf(String text, String part) {
        return text == null || part == null ? -1 : text.indexOf(part);
    }

    /**
     * The phone number as typed without its spaces, dashes, dots and brackets: digits and a
     * leading "+" stay, so "+94 (77) 123-4567" gives "+94771234567".
     */
    public static String stripPhoneNumber(String phoneNumber) {
        return phoneNumber.trim().replaceAll("(?!^\\+)[^0-9]", "");
    }
}
