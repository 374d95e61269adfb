/*
 * Shows the membership info screen with its title and text filled from the market name, and a
 * cloud background tiled horizontally. "Read more" opens the membership web page built by
 * KeyboardHelper.buildUrl. Each resume records a "Membership" screen view with three trackers.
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
import android.widget.TextView;

import com.bugsnag.android.Bugsnag;
import com.drarato.R;

import tracking.Analytics;
import tracking.EventTracker;
import tracking.TrackingEvents;

import localization.LocalizedText;

public class MembershipActivity extends BaseActivity {

  public static Intent createIntent(Context context) {
    return new Intent(context, MembershipActivity.class);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bugsnag.setContext("Membership");

    String marketString = getString(R.string.market);
    setTitle(LocalizedText.format(
        R.string.membership_actionbar_title,
        "market",
        marketString));
    // Must come before the findViewById calls below, since those views come from this layout.
    setContentView(R.layout.activity_membership);

    // Repeat the cloud background horizontally
    View cloudBackground = findViewById(R.id.membership_cloud);
    // The cast requires the layout to give this view a bitmap background. mutate() gives the
    // drawable its own state, so setting the repeat tile mode does not change other views that
    // share the same bitmap drawable.
    BitmapDrawable drawable = (BitmapDrawable) cloudBackground.getBackground();
    drawable.mutate();
    drawable.setTileModeX(Shader.TileMode.REPEAT);

    TextView title = findViewById(R.id.membership_title);
    title.setText(LocalizedText.format(R.string.membership_title, "market", marketString));

    TextView text = findViewById(R.id.membership_text);
    text.setText(LocalizedText.format(R.string.membership_text, "market", marketString));

    View readMore = findViewById(R.id.membership_read_more);
    readMore.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Opens the "/membership" address with ACTION_VIEW, so whichever installed app handles
        // that link shows it.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(KeyboardHelper.buildUrl("/membership")));
        startActivity(intent);
      }
    });
  }

  @Override
  protected void onResume() {
    super.onResume();
    Analytics.trackScreen("Membership");
    EventTracker.trackScreen("Membership");
    TrackingEvents.trackScreen("Membership");
  }
}
