/*
 * Shows the market information screen, filling each paragraph by putting the localized market name
 * into its string. The last paragraph turns the contact-us phrase into a link that opens
 * ContactSupportActivity.
 */
package se.bratato.activity;

import aa.LinkSpan;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.drarato.R;

import tracking.Analytics;
import tracking.EventTracker;

import org.apache.commons.lang3.StringUtils;

import localization.LocalizedText;

public class MarketActivity extends se.bratato.activity.BaseActivity {

  public static Intent createIntent(Context context) {
    return new Intent(context, MarketActivity.class);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_market);

    // The market name is read once and reused as the "market" value in the title and every
    // paragraph.
    String marketString = LocalizedText.get(R.string.market);
    String title = LocalizedText.format(R.string.market_title, "market", marketString);

    setTitle(title);

    ((TextView) findViewById(R.id.market_title)).setText(title);
    ((TextView) findViewById(R.id.market_text_one))
        .setText(LocalizedText.format(R.string.market_text_one, "market", marketString));
    ((TextView) findViewById(R.id.market_text_two))
        .setText(LocalizedText.format(R.string.market_text_two, "market", marketString));
    ((TextView) findViewById(R.id.market_text_three))
        .setText(LocalizedText.format(R.string.market_text_three, "market", marketString, "country", LocalizedText.get(R.string.market_country)));
    ((TextView) findViewById(R.id.market_text_four))
        .setText(LocalizedText.format(R.string.market_text_four, "market", marketString));

    String contactUsString = LocalizedText.get(R.string.contact_support_action_bar_title);
    String text = LocalizedText.format(R.string.market_text_five, "contact_us", contactUsString);
    // The formatted text must contain the contact-us title. For "Questions? Contact us now" with
    // "Contact us", the position is 11 and the span covers 11 to 21; if the title is absent the
    // position is -1 and setSpan throws.
    int contactUsStringPosition = StringUtils.indexOf(text, contactUsString);
    Spannable spannableText = new SpannableString(text);
    LinkSpan clickableSpan = new LinkSpan(MarketActivity.this);
    clickableSpan.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(final View v) {
        startActivity(ContactSupportActivity.createIntent(getContext()));
      }
    });
    spannableText
        .setSpan(
            clickableSpan,
            contactUsStringPosition,
            contactUsStringPosition + contactUsString.length(),
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    TextView marketText = findViewById(R.id.market_text_five);
    marketText.setText(spannableText);
    // Without LinkMovementMethod, taps on the TextView would not reach the clickable span.
    marketText.setMovementMethod(LinkMovementMethod.getInstance());
  }

  @Override
  protected void onResume() {
    super.onResume();
    Analytics.trackScreen("Market");
    EventTracker.trackScreen("Market");
  }

}
