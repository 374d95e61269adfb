// Stands in for Adjust's AdjustConfig (com.adjust.sdk): app token, environment, deep-link listener and
// default tracker. With no Adjust server, no deferred deep link ever reaches the listener.
package com.adjust.sdk;

import android.content.Context;

public class AdjustConfig {
    public static final String ENVIRONMENT_PRODUCTION = "production";

    final String appToken;
    final String environment;
    OnDeeplinkResponseListener deeplinkResponseListener;
    String defaultTracker;

    public AdjustConfig(Context context, String appToken, String environment) {
        this.appToken = appToken;
        this.environment = environment;
    }

    public void setOnDeeplinkResponseListener(OnDeeplinkResponseListener listener) {
        deeplinkResponseListener = listener;
    }

    public void setDefaultTracker(String tracker) {
        defaultTracker = tracker;
    }
}
