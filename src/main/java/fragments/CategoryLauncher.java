package fragments;

import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import se.bratato.activity.StaySafeActivity;

/**
 * Opens the stay-safe tips for an ad's category and closes at once: a job's category gets its own
 * (blue) tips, any other ad the general ones.
 */
public class CategoryLauncher extends DialogFragment {

    private static final String ARG_JOB = "job";
    private static final String ARG_CATEGORY_ID = "category_id";

    public static CategoryLauncher newInstance(boolean isJob, int categoryId) {
        final Bundle arguments = new Bundle();
        arguments.putBoolean(ARG_JOB, isJob);
        arguments.putInt(ARG_CATEGORY_ID, categoryId);
        final CategoryLauncher launcher = new CategoryLauncher();
        launcher.setArguments(arguments);
        return launcher;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setShowsDialog(false);
        if (savedInstanceState == null) {
            final Bundle arguments = requireArguments();
            startActivity(arguments.getBoolean(ARG_JOB)
                    ? StaySafeActivity.createIntentForCategory(requireContext(), arguments.getInt(ARG_CATEGORY_ID))
                    : StaySafeActivity.createIntent(requireContext()));
        }
        dismissAllowingStateLoss();
    }
}
