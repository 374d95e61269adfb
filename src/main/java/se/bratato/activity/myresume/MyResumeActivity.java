/*
 * Runs a multi-step resume editor that shows one fragment per section in a single container. It
 * fetches the form definition, keeps the known sections in the server's order, and pushes each
 * fragment onto the back stack under its section name. Fragments call back into the activity to
 * save, to move to the next section, and to drive the progress seek bar, title and menu items. A
 * save posts the update with the Version header from the last fetch, tracks it, refetches the
 * forms and shows a section again. Back presses, dialog clicks, menu actions and permission
 * results are passed to the current fragment.
 */
package se.bratato.activity.myresume;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.drarato.R;

import tracking.TrackingEvents;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.functions.Consumer;

import se.bratato.activity.BaseActivity;
import se.bratato.api.ApiWrapper;
import se.bratato.api.error.ErrorHandler;
import se.bratato.api.http.HttpResponse;
import se.bratato.api.models.request.JobSeekerProfileRequest;
import se.bratato.api.models.response.FieldsSection;
import se.bratato.api.models.response.GetJobSeekerProfile;
import se.bratato.api.models.response.JobSeekerProfileResponse;
import se.bratato.widget.LoadingButton;
import se.bratato.widget.seekbar.IndicatorSeekBar;

import androidx.core.content.ContextCompat;

public class MyResumeActivity extends BaseActivity implements DialogInterface.OnClickListener {

    /**
     * Ordered navigation steps, filled once by loadForms in server order, with the work-history
     * list step inserted right after work history. The list stays empty until the first forms
     * response arrives.
     */
    final List<Section> sections = new ArrayList<>();
    private MyResumeFragment currentFragment;
    private View seekBarContainer;
    private TextView progressTitle;
    private IndicatorSeekBar seekBar;
    private View workHistoryListPanel;
    private ScrollView scrollView;
    /**
     * Version header from the latest forms response, sent with every profile update.
     */
    private String formVersion;
    /**
     * Rebuilt from each forms response and null until the first one arrives.
     */
    private GetJobSeekerProfile profile;

    public static Intent newIntent(Context context) {
        return new Intent(context, MyResumeActivity.class);
    }

    /**
     * This relies on each back-stack entry's name being equal to its fragment tag
     * (section.name()). With no entry it returns null.
     */
    private MyResumeFragment findCurrentFragment() {
        int count = getSupportFragmentManager().getBackStackEntryCount();
        if (count > 0) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            return (MyResumeFragment) fragmentManager.findFragmentByTag(fragmentManager.getBackStackEntryAt(count - 1).getName());
        }
        return null;
    }

    /**
     * Linear search over the enum keys. It returns null for a server key this screen has no
     * section for, and loadForms skips those sections.
     */
    private MyResumeActivity.Section findSectionByKey(String key) {
        for (MyResumeActivity.Section section : MyResumeActivity.Section.values()) {
            if (section.getKey().equals(key)) {
                return section;
            }
        }

        return null;
    }

    /**
     * Holds one label per server section. The seek bar adapter shares this list from onCreate
     * onward.
     */
    private final ArrayList<String> progressLabels = new ArrayList<>();
    /**
     * Set in onCreateOptionsMenu and null before that.
     */
    private Menu menu;

    private void loadForms(final MyResumeActivity.Section section, final Bundle args) {
        // This is the only path that fills sections and progressLabels. reloadForms leaves both
        // alone, so the navigation order stays as first received.
        ApiWrapper.getMyResumeForms().subscribe(new Consumer<HttpResponse>() {
            @Override
            public void accept(HttpResponse response) {
                formVersion = response.getHeader("Version");

                final JobSeekerProfileResponse form = response.getModel(JobSeekerProfileResponse.class);
                profile = new GetJobSeekerProfile(form);
                // The labels count every server section, unknown ones included, so three sections
                // give "1", "2" and "3".
                for (int x = 1; x <= form.getJobSeekerProfileForm().getSections().size(); x++) {
                    progressLabels.add(String.format("%s", x));
                }

                for (FieldsSection fieldsSection : form.getJobSeekerProfileForm().getSections()) {
                    MyResumeActivity.Section s = findSectionByKey(fieldsSection.getKey());
                    if (s != null) {
                        sections.add(s);

                        //Add work history list fragment to navigation sections
                        if (s == MyResumeActivity.Section.WORK_HISTORY_FRAGMENT) {
                            sections.add(MyResumeActivity.Section.WORK_HISTORY_LIST_FRAGMENT);
                        }
                    }
                }

                // The adapter is set again after the labels are filled so the seek bar shows them.
                seekBar.setAdapter(progressLabels);
                showSectionFragment(section, args);
            }
        }, new ErrorHandler());
    }

    /**
     * Refetches after a save to refresh profile and formVersion, then shows the requested section.
     * The button's loading state is cleared on success and in the error handler's onCode.
     */
    private void reloadForms(final MyResumeActivity.Section section, final Bundle args, final LoadingButton button) {
        button.setLoading(true);

        ApiWrapper.getMyResumeForms().subscribe(new Consumer<HttpResponse>() {
            @Override
            public void accept(HttpResponse response) {
                formVersion = response.getHeader("Version");

                final JobSeekerProfileResponse form = response.getModel(JobSeekerProfileResponse.class);
                profile = new GetJobSeekerProfile(form);

                showSectionFragment(section, args);
                button.setLoading(false);
            }
        }, new ErrorHandler() {
            @Override
            protected void onCode(int code) {
                super.onCode(code);
                button.setLoading(false);
            }
        });
    }

    private void scrollToTop() {
        // Scroll to top after a new fragment has been shown.
        scrollView.post(new Runnable() {
            public void run() {
                scrollView.fullScroll(View.FOCUS_UP);
            }
        });
    }

    enum MenuState {
        MENU_HIDE_ALL, MENU_EDIT, MENU_APPLY
    }

    /**
     * In each state at most one of the two items is visible, and MENU_HIDE_ALL hides both.
     */
    public void updateMenuState(MenuState state) {
        // The options menu may not have been created yet
        if (menu == null) {
            return;
        }

        final MenuItem menuItemApply = menu.findItem(R.id.my_resume_menu_apply);
        final MenuItem menuItemEdit = menu.findItem(R.id.my_resume_menu_edit);

        switch (state) {
            case MENU_HIDE_ALL: {
                menuItemApply.setVisible(false);
                menuItemEdit.setVisible(false);
                break;
            }
            case MENU_APPLY: {
                menuItemApply.setVisible(true);
                menuItemEdit.setVisible(false);
                break;
            }
            case MENU_EDIT: {
                menuItemApply.setVisible(false);
                menuItemEdit.setVisible(true);
                break;
            }
        }
    }

    public GetJobSeekerProfile getProfile() {
        return profile;
    }

    /**
     * Works out the step after current from the navigation list. For example, with [PERSONAL,
     * WORK_HISTORY, WORK_HISTORY_LIST, EDUCATION] and current PERSONAL, the next step is
     * WORK_HISTORY, unless the profile's employment_history section already has repeatable items,
     * in which case it goes straight to the list. A current section not in the list, or the last
     * one, leads back to HOME_FRAGMENT.
     */
    public MyResumeActivity.Section getNextSection(final MyResumeActivity.Section current) {
        int currentIndex = sections.indexOf(current);
        // The pre-increment makes currentIndex the next position before the size check, so a
        // current section at the last index fails the check.
        if (currentIndex >= 0 && sections.size() > ++currentIndex) {
            final MyResumeActivity.Section section = sections.get(currentIndex);
            if (section == MyResumeActivity.Section.WORK_HISTORY_FRAGMENT
                    && getProfile().getSectionMap()
                    .get(MyResumeActivity.Section.WORK_HISTORY_FRAGMENT.getKey()).getRepeatableItems().size() > 0) {
                return MyResumeActivity.Section.WORK_HISTORY_LIST_FRAGMENT;
            }
            return section;
        }
        return MyResumeActivity.Section.HOME_FRAGMENT;
    }

    public View getWorkHistoryListPanel() {
        return workHistoryListPanel;
    }

    public void setProgressTitle(final String title) {
        progressTitle.setText(title);
    }

    public void setProgressForSection(final MyResumeActivity.Section section) {
        // A section missing from the list, where indexOf gives -1, sets progress 0.
        int pos = sections.indexOf(section);
        seekBar.setProgress(Math.max(pos, 0));
    }

    public void setSeekBarVisible(boolean visible) {
        seekBarContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void showSection(final MyResumeActivity.Section section) {
        showSectionFragment(section, null);
    }

    /**
     * Any section can be shown, including ones that are not in the navigation list. HOME_FRAGMENT
     * ignores args.
     */
    public void showSectionFragment(final MyResumeActivity.Section section, final Bundle args) {
        final FragmentManager fragmentManager = getSupportFragmentManager();

        // Pop the work history form from the back stack before showing the list
        if (section == MyResumeActivity.Section.WORK_HISTORY_LIST_FRAGMENT) {
            fragmentManager.popBackStack(MyResumeActivity.Section.WORK_HISTORY_FRAGMENT.name(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }

        // Pop all entries above and including current section
        fragmentManager.popBackStack(section.name(), FragmentManager.POP_BACK_STACK_INCLUSIVE);

        switch (section) {
            case PERSONAL_FRAGMENT: {
                currentFragment = PersonalFragment.newInstance(args);
                break;
            }
            case PROFESSIONAL_FRAGMENT: {
                currentFragment = ProfessionalFragment.newInstance(args);
                break;
            }
            case WORK_HISTORY_FRAGMENT: {
                currentFragment = WorkHistoryFragment.newInstance(args);
                break;
            }
            case HOME_FRAGMENT: {
                currentFragment = HomeFragment.newInstance();
                break;
            }
            case EDUCATION_FRAGMENT: {
                currentFragment = EducationFragment.newInstance(args);
                break;
            }
            case WORK_HISTORY_LIST_FRAGMENT: {
                currentFragment = WorkHistoryListFragment.newInstance(args);
                break;
            }
        }

        // The tag and the back-stack name are both section.name(). findCurrentFragment and the
        // popBackStack calls above depend on this.
        fragmentManager.beginTransaction().replace(R.id.my_resume_fragment_container,
                currentFragment, section.name()).addToBackStack(section.name()).commit();
        // Runs the commit immediately so the new fragment is in place before scrollToTop and
        // before control returns to the caller.
        fragmentManager.executePendingTransactions();

        scrollToTop();
    }

    /**
     * The button stays in its loading state across both the update request and the reload that
     * reloadForms starts on success. Only the reload shows the section again.
     */
    public void saveAndReload(final JobSeekerProfileRequest request, final MyResumeActivity.Section section,
                              final Bundle args, final LoadingButton button) {
        button.setLoading(true);
        ApiWrapper.updateJobSeekerProfile(request, formVersion).subscribe(new Consumer<HttpResponse>() {
            @Override
            public void accept(HttpResponse response) {

                // Only personal, professional and work-history saves get a section-specific
                // action. Other sections send only the my-account flow action.
                TrackingEvents.EventAction eventAction = null;
                switch (section) {
                    case PERSONAL_FRAGMENT:
                        eventAction = TrackingEvents.EventAction.RESUME_UPDATE_SECTION_PERSONAL_DETAILS;
                        break;
                    case PROFESSIONAL_FRAGMENT:
                        eventAction = TrackingEvents.EventAction.RESUME_UPDATE_SECTION_PROFESSIONAL_DETAILS;
                        break;
                    case WORK_HISTORY_FRAGMENT:
                        eventAction = TrackingEvents.EventAction.RESUME_UPDATE_SECTION_WORK_HISTORY;
                        break;
                }

                List<TrackingEvents.EventAction> actions = new ArrayList<>();
                actions.add(TrackingEvents.EventAction.RESUME_UPDATE_FLOW_MY_ACCOUNT);
                if (eventAction != null) {
                    actions.add(eventAction);
                }
                TrackingEvents.trackEvent(TrackingEvents.EventType.RESUME_UPDATE, actions);

                reloadForms(section, args, button);
            }
        }, new ErrorHandler() {
            @Override
            protected void onCode(int code) {
                super.onCode(code);
                button.setLoading(false);
            }
        });
    }

    public void saveSection(final JobSeekerProfileRequest request, final MyResumeActivity.Section section, final LoadingButton button) {
        saveAndReload(request, section, null, button);
    }

    @Override
    public void onBackPressed() {
        // With one entry left, the activity finishes. Otherwise the current fragment gets the
        // first chance to consume the press, and if it does, nothing is popped.
        if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
            finish();
        } else {
            if (currentFragment != null && currentFragment.handleBackPressed()) {
                return;
            }
        }
        // Pops the top entry, then currentFragment is read again from the new top of the stack.
        super.onBackPressed();
        // After a pop back to a single entry this is the home fragment again.
        currentFragment = findCurrentFragment();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Dialogs that use this activity as their listener forward clicks to whichever fragment is
        // current.
        if (currentFragment != null) {
            currentFragment.onDialogClick(dialog, which);
        }
    }

    /**
     * The enum names double as fragment tags and back-stack names. The keys are matched against
     * the section keys in the forms response.
     */
    enum Section {
        HOME_FRAGMENT("home"),
        PERSONAL_FRAGMENT("personal"),
        EDUCATION_FRAGMENT("education"),
        PROFESSIONAL_FRAGMENT("professional"),
        WORK_HISTORY_FRAGMENT("employment_history"),
        WORK_HISTORY_LIST_FRAGMENT("history_list");

        private String key;

        Section(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_resume);

        workHistoryListPanel = findViewById(R.id.my_resume_work_history_list_bottom_panel);
        scrollView = findViewById(R.id.my_resume_scroll_view);
        seekBarContainer = findViewById(R.id.my_resume_seek_bar_container);
        progressTitle = seekBarContainer.findViewById(R.id.my_resume_progress_indicator_title);
        seekBar = seekBarContainer.findViewById(R.id.my_resume_indicator_seek_bar);
        // The adapter is bound to the still-empty label list, and loadForms fills it later.
        seekBar.setAdapter(progressLabels);
        // Disabled so the user cannot move it. Progress changes only through
        // setProgressForSection.
        seekBar.setEnabled(false);

        // Home is shown only after the forms arrive, so currentFragment stays null until then.
        loadForms(Section.HOME_FRAGMENT, null);

        findViewById(R.id.toolbar).setBackgroundColor(ContextCompat.getColor(this, R.color.primary_blue));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_my_resume, menu);
        // Kept for updateMenuState, which does nothing until this has run.
        this.menu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // No section is shown until the forms arrive.
        if (currentFragment == null) {
            return super.onOptionsItemSelected(item);
        }
        // The fragment decides what apply and edit do. Visibility is switched separately through
        // updateMenuState.
        switch (item.getItemId()) {
            case R.id.my_resume_menu_apply:
                currentFragment.onMenuAction(MenuState.MENU_APPLY);
                break;
            case R.id.my_resume_menu_edit:
                currentFragment.onMenuAction(MenuState.MENU_EDIT);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Permission results go to the current fragment only, and are dropped while no section is
        // shown.
        if (currentFragment != null) {
            currentFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
