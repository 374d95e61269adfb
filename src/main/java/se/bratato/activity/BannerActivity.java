/*
 * Shows a static banner screen with a horizontally tiled cloud background and a read-more button
 * that opens the "/advertising" page. onCreate sets the Bugsnag context, the localized title, the
 * layout, the tiling and the click handler in that order. onResume reports the screen to three
 * tracking services.
 */
package se.bratato.activity;

import util.KeyboardHelper;

import android.content.Context;
import android.content.Intent;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.bugsnag.android.Bugsnag;
import com.drarato.R;

import tracking.Analytics;
import tracking.EventTracker;
import tracking.TrackingEvents;
import localization.LocalizedText;

public class BannerActivity extends BaseActivity {

    /**
     * Builds the intent that starts this screen; it carries no extras.
     */
    public static Intent createIntent(final Context context) {
        return new Intent(context, BannerActivity.class);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bugsnag.setContext("Banner");

        setTitle(LocalizedText.get(R.string.banner_title));
        setContentView(R.layout.activity_banner);

        final BitmapDrawable backgroundTile = (BitmapDrawable) findViewById(R.id.banner_cloud).getBackground();
        // The drawable is mutated before its tile mode changes, so the change stays on this
        // drawable and not on state shared with other drawables loaded from the same resource.
        backgroundTile.mutate();
        backgroundTile.setTileModeX(Shader.TileMode.REPEAT);

        findViewById(R.id.banner_read_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The path goes through KeyboardHelper.buildUrl, and the result is parsed into a
                // URI for an ACTION_VIEW intent that any app able to view it may handle.
                final String url = KeyboardHelper.buildUrl("/advertising");
                final Intent pageIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(pageIntent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Tracking from onResume reports the screen each time it returns to the foreground, not
        // only when it is first created.
        Analytics.trackScreen("Banner");
        EventTracker.trackScreen("Banner");
        TrackingEvents.trackScreen("Banner");
    }
}
