/*
 * Shows a fixed layout and title. Its one name string serves as the crash-report context and as
 * the screen name sent to three trackers on each resume.
 */
package se.bratato.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bugsnag.android.Bugsnag;
import com.drarato.R;

import tracking.Analytics;
import tracking.EventTracker;
import tracking.TrackingEvents;

public class SellFastActivity extends BaseActivity {

    /**
     * Shared by onCreate and onResume, so the crash context and the tracked screen name stay the
     * same.
     */
    private static String analyticsName = "SellFast";

    public static Intent createIntent(Context context) {
        return new Intent(context, SellFastActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bugsnag.setContext(analyticsName);
        setContentView(R.layout.activity_sell_fast);
        setTitle(R.string.sell_fast_title);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.trackScreen(analyticsName);
        EventTracker.trackScreen(analyticsName);
        TrackingEvents.trackScreen(analyticsName);
    }
}
