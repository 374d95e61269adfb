package se.bratato.shop;

import com.drarato.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * One opening period of a shop at its next occurrence: the day (counted from today) and the times
 * it opens and closes. Periods sort by how soon they come, today's first.
 */
public class BusinessHour implements Comparable<BusinessHour> {

    private static final int[] WEEKDAY_NAMES = {R.string.sunday_short, R.string.monday_short, R.string.tuesday_short,
            R.string.wednesday_short, R.string.thursday_short, R.string.friday_short, R.string.saturday_short};

    /**
     * A point in time that formats itself with a date pattern, e.g. "h:mm a" gives "9:00 AM".
     */
    public static class Time extends GregorianCalendar {

        public String format(String pattern, Locale locale) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, locale);
            format.setTimeZone(getTimeZone());
            return format.format(getTime());
        }
    }

    private final int daysFromToday;
    private final Time start;
    private final Time end;

    BusinessHour(int daysFromToday, Time start, Time end) {
        this.daysFromToday = daysFromToday;
        this.start = start;
        this.end = end;
    }

    public Time getStart() {
        return start;
    }

    public Time getEnd() {
        return end;
    }

    public boolean isToday() {
        return daysFromToday == 0;
    }

    public boolean isTomorrow() {
        return daysFromToday == 1;
    }

    /** The short name of the period's weekday, e.g. "Mon". */
    public int getWeekdayResId() {
        return WEEKDAY_NAMES[start.get(Calendar.DAY_OF_WEEK) - 1];
    }

    @Override
    public int compareTo(BusinessHour other) {
        return start.compareTo(other.start);
    }
}
