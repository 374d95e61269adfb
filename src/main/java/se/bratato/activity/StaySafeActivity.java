/*
 * Shows the stay-safe content in one fragment for a category passed as an intent extra, where -1
 * means no category; for jobs categories the toolbar turns blue.
 */
package se.bratato.activity;

import aa.CategoryChecks;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.drarato.R;

import fragments.StaySafeFragment;

import androidx.core.content.ContextCompat;

public class StaySafeActivity extends BaseActivity {

	/**
	 * Passes -1 for no category, the same value onCreate uses when the extra is missing.
	 */
	public static Intent createIntent(Context packageContext) {
		return createIntentForCategory(packageContext, -1);
	}

	public static Intent createIntentForCategory(Context packageContext, final int categoryId) {
		final Intent intent = new Intent(packageContext, StaySafeActivity.class);
		intent.putExtra("ARGUMENT_CATEGORY_ID", categoryId);
		return intent;
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle(getString(R.string.stay_safe_actionbar_title));
		setContentView(R.layout.activity_stay_safe);

		final int categoryId = getIntent().getIntExtra("ARGUMENT_CATEGORY_ID", -1);
		if (CategoryChecks.isJobs(categoryId)) {
			final Toolbar toolbar = findViewById(R.id.toolbar);
			toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.primary_blue));
		}

		// replace removes whatever the container holds, so a recreated activity ends up with one
		// fragment rather than a stacked copy.
		final StaySafeFragment fragment = StaySafeFragment.newInstance(categoryId);
		getSupportFragmentManager().beginTransaction().replace(R.id.stay_safe_fragment, fragment).commit();
	}
}
