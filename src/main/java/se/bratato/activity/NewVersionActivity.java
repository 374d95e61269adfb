package se.bratato.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.drarato.R;

import localization.LocalizedText;

public class NewVersionActivity extends se.bratato.activity.BaseActivity {

  /**
   * Process-wide flag so only one instance is started at a time. It is set on start and cleared in
   * onDestroy, unless the screen is only being recreated.
   */
  private static boolean shown;

  private static final String EXTRA_REQUIRED = "EXTRA_REQUIRED";

  /**
   * Starts the screen directly instead of returning an intent, and does nothing while one is
   * already shown.
   */
  public static void start(Context context, boolean required) {
    if (shown) {
      return;
    }

    Intent intent = new Intent(context, NewVersionActivity.class);
    if (required) {
      // A required update clears the task, so back cannot return to the rest of the app.
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    }
    intent.putExtra(EXTRA_REQUIRED, required);
    context.startActivity(intent);
    shown = true;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setTitle(getString(R.string.market));
    setContentView(R.layout.activity_new_version);

    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setDisplayHomeAsUpEnabled(false);
    }

    // getExtras is non-null only when the screen is opened by start.
    if (getIntent().getExtras().getBoolean(EXTRA_REQUIRED)) {
      ((TextView) findViewById(R.id.new_version_text)).setText(
          LocalizedText.format(
              R.string.new_version_required_text_swap,
              "app_name", getString(R.string.app_name)));
      // A required update offers no "later" option.
      findViewById(R.id.new_version_later).setVisibility(View.GONE);
    } else {
      ((TextView) findViewById(R.id.new_version_text)).setText(
          LocalizedText.format(
              R.string.new_version_recommended_available_swap,
              "app_name", getString(R.string.app_name)));
      findViewById(R.id.new_version_later).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          finish();
        }
      });
    }

    findViewById(R.id.new_version_download).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Tries the Play Store app first and falls back to the web page when no app handles the
        // market scheme.
        try {
          startActivity(
              new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.drarato")));
        } catch (ActivityNotFoundException anf) {
          startActivity(new Intent(Intent.ACTION_VIEW,
              Uri.parse("http://play.google.com/store/apps/details?id=com.drarato")));
        }
      }
    });
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Cleared so a later start can show the screen again; a screen only recreated (a
    // rotation) is still shown.
    if (!isChangingConfigurations()) {
      shown = false;
    }
  }

}
