package z9;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Reads the API's dates: "yyyy-MM-dd'T'HH:mm:ss", or a plain "yyyy-MM-dd".
 */
public final class DateParser {
    private static final String[] PATTERNS = {"yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd"};

    private DateParser() {
    }

    /** Null when the text is in neither form. */
    public static GregorianCalendar parse(String date) {
        for (String pattern : PATTERNS) {
            try {
                GregorianCalendar calendar = new GregorianCalendar();
                calendar.setTime(new SimpleDateFormat(pattern, Locale.US).parse(date));
                return calendar;
            } catch (ParseException e) {
                // try the next form
            }
        }
        return null;
    }
}
