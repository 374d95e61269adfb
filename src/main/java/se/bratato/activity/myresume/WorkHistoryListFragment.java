/*
 * Lists each saved employment history job as one line and fills the activity's shared bottom panel
 * with Add another job and Continue. onCreateView sets the progress bar and hides the menu for
 * this section. It then builds the list from the work history form section's items, and clears and
 * refills the panel. onDestroyView hides the panel again, so it does not stay on screen under the
 * next section.
 */
package se.bratato.activity.myresume;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarato.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import util.ViewUtils;

/**
 * The jobs saved in the employment history, one line each, with the activity's bottom panel
 * holding Add another job and Continue while this screen shows.
 */
public class WorkHistoryListFragment extends MyResumeFragment {

    static WorkHistoryListFragment newInstance(Bundle args) {
        WorkHistoryListFragment fragment = new WorkHistoryListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final MyResumeActivity activity = getResumeActivity();
        activity.setSeekBarVisible(true);
        activity.setProgressForSection(MyResumeActivity.Section.WORK_HISTORY_LIST_FRAGMENT);
        activity.updateMenuState(MyResumeActivity.MenuState.MENU_HIDE_ALL);

        LinearLayout list = column(requireContext());
        // Jobs are read under the form section's key, the same key WorkHistoryFragment saves them
        // under.
        for (Map<String, Object> job : getProfile().getItems(MyResumeActivity.Section.WORK_HISTORY_FRAGMENT.getKey())) {
            List<String> texts = new ArrayList<>();
            // Only String values are shown, in map order, joined by a comma and space: a job
            // {title "Cook", years 3, employer "Cafe"} shows as "Cook, Cafe".
            for (Object value : job.values()) {
                if (value instanceof String) {
                    texts.add((String) value);
                }
            }
            TextView line = new TextView(requireContext());
            line.setText(TextUtils.join(", ", texts));
            list.addView(line);
        }

        LinearLayout panel = (LinearLayout) activity.getWorkHistoryListPanel();
        // The panel belongs to the activity and outlives this view, so it is emptied first;
        // without this each visit would add another pair of buttons.
        panel.removeAllViews();
        panel.addView(button(requireContext(), R.string.resume_add_job,
                v -> activity.showSection(MyResumeActivity.Section.WORK_HISTORY_FRAGMENT)));
        panel.addView(button(requireContext(), R.string.resume_continue,
                v -> activity.showSection(activity.getNextSection(MyResumeActivity.Section.WORK_HISTORY_LIST_FRAGMENT))));
        ViewUtils.setVisible(panel, true);
        return list;
    }

    @Override
    public void onDestroyView() {
        // The panel is hidden as this view goes, since the activity keeps it and other sections do
        // not use it.
        ViewUtils.setVisible(getResumeActivity().getWorkHistoryListPanel(), false);
        super.onDestroyView();
    }
}
