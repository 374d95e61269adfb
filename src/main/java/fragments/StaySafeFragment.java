/*
 * Inflates the stay-safe layout and fills its two text views. The title gets the market name put
 * into its market placeholder, and the tips text is picked by whether the category id passes
 * CategoryChecks.isJobs.
 */
package fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import aa.CategoryChecks;

import com.drarato.R;

import localization.LocalizedText;

/**
 * Safety tips for buyers and sellers; in a job category (categoryId), the tips for job seekers.
 * -1 is no category.
 */
public class StaySafeFragment extends Fragment {

    private static final String ARG_CATEGORY_ID = "category_id";

    public static StaySafeFragment newInstance(int categoryId) {
        StaySafeFragment fragment = new StaySafeFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_CATEGORY_ID, categoryId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching; the fragment manager adds the returned view to the
        // container.
        View view = inflater.inflate(R.layout.fragment_stay_safe, container, false);
        // A missing argument reads as -1, the no-category value.
        int categoryId = requireArguments().getInt(ARG_CATEGORY_ID, -1);
        ((TextView) view.findViewById(R.id.stay_safe_title)).setText(
                LocalizedText.format(R.string.stay_safe_title, "market", getString(R.string.market)));
        ((TextView) view.findViewById(R.id.stay_safe_tips)).setText(
                CategoryChecks.isJobs(categoryId) ? R.string.stay_safe_tips_jobs : R.string.stay_safe_tips);
        return view;
    }
}
