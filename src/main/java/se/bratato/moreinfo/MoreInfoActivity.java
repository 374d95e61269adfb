/*
 * Shows a list screen whose rows come from MoreInfoAdapter, titled from a string resource.
 * onCreate sets the error-reporting context and fills the list; onResume reports the screen to
 * three trackers each time the screen returns to the foreground.
 */
package se.bratato.moreinfo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.bugsnag.android.Bugsnag;
import com.drarato.R;

import tracking.Analytics;
import tracking.EventTracker;
import tracking.TrackingEvents;

import se.bratato.activity.BaseActivity;

import java.util.Locale;

public class MoreInfoActivity extends BaseActivity {
    private static String screenName = "MoreInfo";

    public static Intent createIntent(Context context) {
        return new Intent(context, MoreInfoActivity.class);
    }

    /**
     * Recreating the activity makes onCreate run again, so the title and list are rebuilt from
     * resources in the new locale.
     */
    @Override
    protected void onLocaleChanged(Locale oldLocale) {
        super.onLocaleChanged(oldLocale);

        recreate();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bugsnag.setContext(screenName);
        setContentView(R.layout.activity_more_info);
        setTitle(getString(R.string.more_info_actionbar_title));
        ListView listView = findViewById(R.id.more_info_list_view);
        listView.setAdapter(new MoreInfoAdapter(getContext()));
        
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        Analytics.trackScreen(screenName);
        EventTracker.trackScreen(screenName);
        TrackingEvents.trackScreen(screenName);
    }
}
