package util;

import i9.AppLocale;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Dates given as text in a known pattern, and as milliseconds.
 */
public final class DateFormats {

    private DateFormats() {
    }

    /** The date's time in milliseconds, or 0 when the text does not match the pattern. */
    public static long parse(String pattern, String date) {
        try {
            return new SimpleDateFormat(pattern, Locale.US).parse(date).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * The date rewritten from one pattern into another, month names in the app locale, for
     * example ("yyyy-MM-dd", "MMM yyyy", "2024-03-01") gives "Mar 2024". Unreadable text comes back
     * unchanged.
     */
    public static String convert(String fromPattern, String toPattern, String date) {
        try {
            return new SimpleDateFormat(toPattern, AppLocale.INSTANCE.getLocale())
                    .format(new SimpleDateFormat(fromPattern, Locale.US).parse(date));
        } catch (ParseException e) {
            return date;
        }
    }

    public static long now() {
        return System.currentTimeMillis();
    }

    /** Midnight at the start of today. */
    public static long today() {
        return startOfDay(now());
    }

    private static long startOfDay(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /** Calendar days from the time until today: 0 for a time today, 1 for yesterday. */
    public static int daysSince(long time) {
        return (int) Math.round((today() - startOfDay(time)) / (double) TimeUnit.DAYS.toMillis(1));
    }
}
