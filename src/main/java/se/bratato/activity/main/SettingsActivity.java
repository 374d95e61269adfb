package se.bratato.activity.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.drarato.R;

import settings.SettingsFragment;

import se.bratato.activity.BaseActivity;

/**
 * Hosts SettingsFragment; createIntent takes only a context and adds no extras.
 */
public class SettingsActivity extends BaseActivity {

    public static Intent createIntent(final Context context) {
        return new Intent(context, SettingsActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);

        // Only on a first create: after a recreation the fragment manager restores the fragment.
        if (savedInstanceState == null) {
            SettingsFragment fragment = SettingsFragment.newInstance();
            // show the settings fragment in its container
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commitAllowingStateLoss();
        }
    }
}
