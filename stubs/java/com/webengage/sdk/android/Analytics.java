// Stands in for WebEngage's Analytics (com.webengage.sdk.android): events and screens go to the log,
// nothing is sent.
package com.webengage.sdk.android;

import android.util.Log;

import java.util.Map;

public class Analytics {
    Analytics() {
    }

    public void track(String eventName, Map<String, Object> attributes) {
        Log.d("WebEngage", "event " + eventName + " " + attributes + ", not sent");
    }

    public void screenNavigated(String screenName) {
        Log.d("WebEngage", "screen " + screenName + ", not sent");
    }
}
