package z9;

import i9.AppLocale;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Dates as the app shows them, in the app locale.
 */
public final class DateFormatter {

    private DateFormatter() {
    }

    /**
     * An ad's date: the day, month and time, with the year only when it is not this year, for
     * example "12 Mar 2:30 PM" or "12 Mar 2023".
     */
    public static String format(GregorianCalendar date, Locale locale) {
        boolean thisYear = date.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR);
        return new SimpleDateFormat(thisYear ? "d MMM h:mm a" : "d MMM yyyy", locale).format(date.getTime());
    }

    /** format for a date in the API's form (DateParser); "" when it cannot be read. */
    public static String formatDate(String date, Locale locale) {
        GregorianCalendar calendar = DateParser.parse(date);
        return calendar == null ? "" : format(calendar, locale);
    }

    /** The month's full name; month is zero-based, as Calendar.MONTH. */
    public static String getMonthName(int month) {
        return new DateFormatSymbols(AppLocale.INSTANCE.getLocale()).getMonths()[month];
    }

    /** The whole years from the date until today, for example "12". */
    public static String formatElapsedYears(GregorianCalendar since) {
        Calendar now = Calendar.getInstance();
        int years = now.get(Calendar.YEAR) - since.get(Calendar.YEAR);
        if (now.get(Calendar.DAY_OF_YEAR) < since.get(Calendar.DAY_OF_YEAR)) {
            years--;
        }
        return String.format(AppLocale.INSTANCE.getLocale(), "%d", Math.max(0, years));
    }
}
