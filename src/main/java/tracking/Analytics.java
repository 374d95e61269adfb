/*
 * Formats screen views and events as single lines and hands them to EventLog under the tag
 * "Analytics"; nothing else receives them. A null or empty label and an empty parameter list are
 * left out of the line.
 */
package tracking;

import analytics.AnalyticsParam;

import java.util.Arrays;

/**
 * Screen views and events by category and action, with an optional label, value and parameters.
 * Kept in the EventLog under "Analytics".
 */
public final class Analytics {
    private Analytics() {
    }

    public static void trackScreen(String screen, AnalyticsParam... params) {
        EventLog.add("Analytics", "screen " + screen + paramsText(params));
    }

    public static void trackEvent(String category, String action) {
        // Resolves to the label overload with no parameters, so the logged line is just "event
        // category/action".
        trackEvent(category, action, null);
    }

    public static void trackEvent(String category, String action, String label, AnalyticsParam... params) {
        EventLog.add("Analytics", "event " + category + "/" + action + labelText(label) + paramsText(params));
    }

    public static void trackEvent(String category, String action, String label, long value, AnalyticsParam... params) {
        EventLog.add("Analytics", "event " + category + "/" + action + labelText(label) + " value " + value
                + paramsText(params));
    }

    private static String labelText(String label) {
        return label == null || label.isEmpty() ? "" : " label " + label;
    }

    private static String paramsText(AnalyticsParam[] params) {
        // The parameters print through Arrays.toString, so each one appears as its toString inside
        // square brackets.
        return params.length == 0 ? "" : " " + Arrays.toString(params);
    }
}
