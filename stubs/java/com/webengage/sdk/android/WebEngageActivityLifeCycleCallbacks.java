// Stands in for WebEngage's WebEngageActivityLifeCycleCallbacks (com.webengage.sdk.android): tracks the
// screens the user opens; with no WebEngage server they are only logged, in debug mode.
package com.webengage.sdk.android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * The context is ignored, and every callback but onActivityResumed has an empty body.
 */
public class WebEngageActivityLifeCycleCallbacks implements Application.ActivityLifecycleCallbacks {
    private final WebEngageConfig config;

    public WebEngageActivityLifeCycleCallbacks(Context context, WebEngageConfig config) {
        this.config = config;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (config.debugMode) {
            Log.d("WebEngage", "screen " + activity.getClass().getSimpleName());
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
