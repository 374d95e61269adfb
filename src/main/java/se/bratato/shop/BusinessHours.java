/*
 * Turns a map of weekday name to period strings into BusinessHour values dated at their next
 * occurrence within the coming seven days. Days are counted from the device's current date and
 * time zone. The values are collected in a TreeSet ordered by start time. Two periods that start
 * at the same moment compare equal, so only the first one added is kept.
 */
package se.bratato.shop;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads a shop's opening hours: weekday names in English ("monday" ... "sunday", any case) to
 * periods written "HH:mm-HH:mm", e.g. {"monday": ["09:00-13:00", "14:00-18:00"]}. Unknown days and
 * unreadable periods are left out.
 */
public final class BusinessHours {

    private static final String[] WEEKDAYS = {"sunday", "monday", "tuesday", "wednesday", "thursday", "friday",
            "saturday"};
    /**
     * Allows spaces around the parts and a one- or two-digit hour, such as " 9:00 - 17:30".
     * Minutes need exactly two digits.
     */
    private static final Pattern PERIOD = Pattern.compile("\\s*(\\d{1,2}):(\\d{2})\\s*-\\s*(\\d{1,2}):(\\d{2})\\s*");

    private BusinessHours() {
    }

    /** Every period at its next occurrence, today's first. */
    public static SortedSet<BusinessHour> parse(Map<String, List<String>> hours) {
        SortedSet<BusinessHour> result = new TreeSet<>();
        Calendar today = Calendar.getInstance();
        // DAY_OF_WEEK is 1 for Sunday, so subtracting one gives an index into WEEKDAYS.
        int todayIndex = today.get(Calendar.DAY_OF_WEEK) - 1;
        for (Map.Entry<String, List<String>> day : hours.entrySet()) {
            // Lowercasing with Locale.US lets "MONDAY" match whatever the device locale is.
            int weekday = Arrays.asList(WEEKDAYS).indexOf(day.getKey().toLowerCase(Locale.US));
            if (weekday < 0 || day.getValue() == null) {
                continue;
            }
            // Adding 7 keeps the result non-negative. For example, with today Friday (5) and a
            // Monday key (1): (1 - 5 + 7) % 7 = 3 days ahead. Today's own key gives 0, even for
            // periods already over.
            int daysFromToday = (weekday - todayIndex + 7) % 7;
            for (String period : day.getValue()) {
                Matcher matcher = PERIOD.matcher(period);
                if (matcher.matches()) {
                    result.add(new BusinessHour(daysFromToday,
                            timeOn(today, daysFromToday, matcher.group(1), matcher.group(2)),
                            timeOn(today, daysFromToday, matcher.group(3), matcher.group(4))));
                }
            }
        }
        return result;
    }

    private static BusinessHour.Time timeOn(Calendar today, int daysFromToday, String hour, String minute) {
        BusinessHour.Time time = new BusinessHour.Time();
        // Every time starts from the same captured moment. The date is moved first, then the clock
        // fields are overwritten.
        time.setTimeInMillis(today.getTimeInMillis());
        time.add(Calendar.DAY_OF_MONTH, daysFromToday);
        time.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hour));
        time.set(Calendar.MINUTE, Integer.parseInt(minute));
        // Seconds and milliseconds are zeroed so that equal clock times compare equal in the set.
        time.set(Calendar.SECOND, 0);
        time.set(Calendar.MILLISECOND, 0);
        return time;
    }
}
