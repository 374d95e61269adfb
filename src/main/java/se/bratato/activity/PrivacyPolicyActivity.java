/*
 * Shows the privacy policy, putting the localized market name, support email and, when the
 * CALL_HELPLINE feature is on, the support phone number into each paragraph. Each resume records a
 * "Privacy" screen view with two trackers.
 */
package se.bratato.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.drarato.R;

import tracking.Analytics;
import tracking.EventTracker;

import se.bratato.Feature;

import localization.LocalizedText;

public class PrivacyPolicyActivity extends BaseActivity {

  public static Intent createIntent(Context context) {
    return new Intent(context, PrivacyPolicyActivity.class);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setTitle(getString(R.string.privacy_policy_actionbar_title));
    // Must come before the findViewById calls, since every text view filled below lives in this
    // layout.
    setContentView(R.layout.activity_privacy_policy);

    ((TextView) findViewById(R.id.privacy_policy_text))
        .setText(LocalizedText.format(
            R.string.privacy_policy_text,
            "market", LocalizedText.get(R.string.market)));

    ((TextView) findViewById(R.id.privacy_policy_collection_text_one))
        .setText(LocalizedText.format(
            R.string.privacy_policy_collection_text_one,
            "market", LocalizedText.get(R.string.market)));

    ((TextView) findViewById(R.id.privacy_policy_collection_text_two))
        .setText(LocalizedText.format(
            R.string.privacy_policy_collection_text_two,
            "market", LocalizedText.get(R.string.market)));

    ((TextView) findViewById(R.id.privacy_policy_physical_address_text_one))
        .setText(LocalizedText.format(
            R.string.privacy_policy_physical_address_text_one,
            "support_email", LocalizedText.get(R.string.support_email)));

    ((TextView) findViewById(R.id.privacy_policy_unsubscribe_info_text_one))
        .setText(LocalizedText.format(
            R.string.privacy_policy_unsubscribe_information_text_one,
            "support_email", LocalizedText.get(R.string.support_email)));

    TextView helplineText = findViewById(R.id.privacy_policy_physical_address_text_two);
    // With the helpline feature off, the phone paragraph is set to GONE, so it takes no space and
    // leaves no gap in the layout.
    if (Feature.CALL_HELPLINE.isEnabled()) {
      helplineText.setText(LocalizedText.format(
              R.string.privacy_policy_physical_address_text_two,
              "support_number", getString(R.string.support_phone)));
    } else {
      helplineText.setVisibility(View.GONE);
    }
  }

  @Override
  protected void onResume() {
    // Records the screen view on every resume, including a return from another screen, not only on
    // first creation.
    super.onResume();
    Analytics.trackScreen("Privacy");
    EventTracker.trackScreen("Privacy");
  }

}
