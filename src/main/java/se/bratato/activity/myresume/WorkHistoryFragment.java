/*
 * Shows the employment history form, where each save stores one new job. A save reads the entered
 * values and turns them into one job map. It then asks the activity to save the section's saved
 * jobs plus that job. Saved jobs are read from the profile under the section's key each time they
 * are needed. So whether Continue appears, and where the dialog leads, depends on whether any job
 * exists at that moment.
 */
package se.bratato.activity.myresume;

import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.drarato.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import se.bratato.api.models.request.property.Property;

/**
 * The employment history form: each save adds one job to the section's saved items and shows an
 * empty form again, with Continue to the list of jobs once there are any.
 */
public class WorkHistoryFragment extends SectionFormFragment {

    static WorkHistoryFragment newInstance(Bundle args) {
        WorkHistoryFragment fragment = new WorkHistoryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    MyResumeActivity.Section getSection() {
        return MyResumeActivity.Section.WORK_HISTORY_FRAGMENT;
    }

    /**
     * The form is always for a new job.
     */
    @Override
    protected boolean hasValues() {
        return false;
    }

    /**
     * Read from the profile on every call rather than kept in a field, so each check sees the
     * profile as it is then.
     */
    private List<Map<String, Object>> savedJobs() {
        return getProfile().getItems(getSection().getKey());
    }

    @Override
    protected void addFormButtons(LinearLayout content) {
        // Continue appears only when at least one job is already saved; with none there is no list
        // to go on to.
        if (!savedJobs().isEmpty()) {
            content.addView(button(requireContext(), R.string.resume_continue,
                    v -> getResumeActivity().showSection(MyResumeActivity.Section.WORK_HISTORY_LIST_FRAGMENT)));
        }
    }

    @Override
    protected void save() {
        List<Property> values = enteredValues();
        // A null result stops the save before any map is built or request sent.
        if (values == null) {
            return;
        }
        // LinkedHashMap keeps the form's field order, which is the order the list screen joins a
        // job's texts in.
        Map<String, Object> job = new LinkedHashMap<>();
        for (Property value : values) {
            job.put(value.getKey(), value.getValue());
        }
        // The whole list is sent as one property under the section key, old jobs first and the new
        // one last; the copy keeps the profile's list itself unchanged.
        List<Map<String, Object>> jobs = new ArrayList<>(savedJobs());
        jobs.add(job);
        Property items = new Property(getSection().getKey(), jobs);
        getResumeActivity().saveSection(getProfile().getJobSeekerRequest(Collections.singletonList(items)), getSection(),
                getSaveButton());
    }

    @Override
    void onDialogClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            // With no saved jobs the positive answer goes home, since the list would be empty;
            // otherwise it goes to the job list.
            getResumeActivity().showSection(savedJobs().isEmpty() ? MyResumeActivity.Section.HOME_FRAGMENT
                    : MyResumeActivity.Section.WORK_HISTORY_LIST_FRAGMENT);
        }
    }
}
