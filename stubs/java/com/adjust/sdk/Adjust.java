// Stands in for the Adjust attribution SDK (com.adjust.sdk.Adjust). Adjust's servers can't be had, so
// no session, event or attribution is sent: it keeps the config and counts the sessions the app starts.
package com.adjust.sdk;

import android.util.Log;

public class Adjust {
    private static AdjustConfig config;
    private static int sessions;

    public static void onCreate(AdjustConfig adjustConfig) {
        config = adjustConfig;
    }

    /** A session starts each time a screen comes to the front; it stays on the device. */
    public static void onResume() {
        if (config != null) {
            sessions++;
            Log.d("Adjust", "session " + sessions + " (" + config.environment + "), not sent");
        }
    }

    public static void onPause() {
    }

    /** Events stay on the device like the sessions. */
    public static void trackEvent(AdjustEvent event) {
        if (config != null) {
            Log.d("Adjust", "event " + event + ", not sent");
        }
    }
}
