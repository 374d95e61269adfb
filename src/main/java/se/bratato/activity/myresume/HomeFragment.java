/*
 * Shows the résumé's start page. It hides the seek bar and every toolbar action, then shows the
 * profile's completeness percentage. It adds one clickable row for each section of the activity
 * that has data in the profile, except this home section. Clicking a row asks the activity to show
 * that section.
 */
package se.bratato.activity.myresume;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarato.R;

import localization.LocalizedText;

import se.bratato.api.models.response.FieldsSection;

/**
 * The résumé's start: how complete it is, and a row per section that opens it (employment history
 * opens its list once jobs are saved).
 */
public class HomeFragment extends MyResumeFragment {

    static HomeFragment newInstance() {
        return new HomeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final MyResumeActivity activity = getResumeActivity();
        // The section screens show the seek bar, so it is hidden again each time the start page is
        // built.
        activity.setSeekBarVisible(false);
        activity.updateMenuState(MyResumeActivity.MenuState.MENU_HIDE_ALL);

        LinearLayout content = column(requireContext());
        TextView completeness = new TextView(requireContext());
        completeness.setText(LocalizedText.format(R.string.resume_completeness, "percent",
                String.valueOf(getProfile().getProfileCompleteness())));
        content.addView(completeness);

        for (final MyResumeActivity.Section section : activity.sections) {
            final FieldsSection fields = getProfile().getSectionMap().get(section.getKey());
            // Sections without an entry in the profile's section map get no row.
            if (fields == null || section == MyResumeActivity.Section.HOME_FRAGMENT) {
                continue;
            }
            // Checks saved items for every section, but only work history uses the result; it is
            // fixed when the view is built.
            final boolean hasJobs = !getProfile().getItems(section.getKey()).isEmpty();
            TextView row = new TextView(requireContext());
            row.setText(fields.getLabel());
            int gap = getResources().getDimensionPixelSize(R.dimen.gap_16);
            row.setPadding(gap, gap, gap, gap);
            // Work history with saved items opens the list of them; with none it opens the form,
            // as every other section does.
            row.setOnClickListener(v -> activity.showSection(
                    section == MyResumeActivity.Section.WORK_HISTORY_FRAGMENT && hasJobs
                            ? MyResumeActivity.Section.WORK_HISTORY_LIST_FRAGMENT : section));
            content.addView(row);
        }
        return content;
    }
}
