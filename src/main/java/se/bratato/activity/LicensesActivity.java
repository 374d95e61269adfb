/*
 * Shows the licenses layout under a localized title and records a "Licenses" screen view with both
 * trackers on each resume.
 */
package se.bratato.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.drarato.R;

import tracking.Analytics;
import tracking.EventTracker;

public class LicensesActivity extends BaseActivity {

  public static Intent createIntent(Context context) {
    return new Intent(context, LicensesActivity.class);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setTitle(getString(R.string.licenses_actionbar_title));
    setContentView(R.layout.activity_licenses);
  }

  @Override
  protected void onResume() {
    super.onResume();
    Analytics.trackScreen("Licenses");
    EventTracker.trackScreen("Licenses");
  }

}
