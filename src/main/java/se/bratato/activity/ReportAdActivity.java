/*
 * Lets a user report an ad by picking a reason and giving an email and a message, then sends the
 * report through the API. The ad arrives as a bundle, and its category chooses the theme; jobs ads
 * also get blue toolbar and button colours. Three validators check the form before anything is
 * sent. The screen closes once the request ends, whether it succeeded or failed.
 */
package se.bratato.activity;

import aa.CategoryChecks;
import aa.CategoryChecks.CategoryType;
import util.ViewUtils;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import validation.ValidationError;

import com.bugsnag.android.Bugsnag;
import com.google.android.material.textfield.TextInputLayout;
import com.drarato.R;

import validators.ChoiceValidator;
import validators.FormValidator;
import validators.PhoneNumberFormValidator;

import inputs.PhoneInputs;

import session.SessionManager;

import tracking.Analytics;
import tracking.EventTracker;
import tracking.TrackingEvents;

import io.reactivex.functions.Action;

import toast.Toast2;
import toast.ToastColor;

import androidx.core.content.ContextCompat;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

import se.bratato.BratatoApplication;
import se.bratato.api.ApiWrapper;
import se.bratato.api.error.ErrorHandler;
import se.bratato.api.models.request.Report;
import se.bratato.api.models.request.ReportAd;
import se.bratato.api.models.response.SimpleAd;
import se.bratato.json.JsonMapper;
import se.bratato.widget.BetterTextView;
import se.bratato.widget.fieldview.MultiViewFieldView;
import se.bratato.widget.multiview.MultiView;

public class ReportAdActivity extends BaseActivity {
    /**
     * Stays DEFAULT until onCreate reads the ad's category. getTheme uses whatever value is set at
     * the moment it runs.
     */
    private CategoryType categoryType = CategoryType.DEFAULT;

    /**
     * Converts the ad with JsonMapper.toBundle and stores it under BUNDLE_NAME, which onCreate
     * reads back.
     */
    public static void start(Activity activity, SimpleAd simpleAd) {
        Intent intent = new Intent(activity, ReportAdActivity.class);
        Bundle bundle = JsonMapper.toBundle(simpleAd);
        intent.putExtra("BUNDLE_NAME", bundle);
        activity.startActivity(intent);
    }

    private ScrollView scrollView;

    /**
     * Runs every validator into one deque. On any error it scrolls to the field at the head of the
     * deque with a gap_12 margin, shows a toast and returns false. It returns true only when no
     * validator reported anything.
     */
    private boolean validateFields(List<FormValidator> validators) {
        final ArrayDeque<ValidationError> errors = new ArrayDeque<>();
        for (FormValidator validator : validators) {
            validator.validate(errors);
        }

        // Scroll to first error and toast
        if (!errors.isEmpty()) {
            final ValidationError error = errors.pollFirst();
            ViewUtils.scrollTo(scrollView, error.getView(), getResources().getDimensionPixelSize(R.dimen.gap_12));
            new Toast2(getActivity()).show(R.string.default_notification_incorrect_information);
            return false;
        }

        return true;
    }

    /**
     * Applies the category's style over the base theme each time the theme is requested, with
     * force set so the style's values replace existing ones.
     */
    @Override
    public Resources.Theme getTheme() {
        final Resources.Theme theme = super.getTheme();
        theme.applyStyle(CategoryChecks.getThemeStyle(categoryType), true);
        return theme;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The category is read before super.onCreate, so the theme applied during creation uses
        // the ad's category instead of the default.
        Bundle bundle = getIntent().getBundleExtra("BUNDLE_NAME");
        final SimpleAd simpleAd = JsonMapper.fromBundle(bundle, SimpleAd.class);
        categoryType = CategoryChecks.getCategoryType(simpleAd.getCategory().getId());
        super.onCreate(savedInstanceState);

        Bugsnag.setContext("AdReport");
        setContentView(R.layout.activity_report_ad);

        scrollView = findViewById(R.id.report_scroll);
        final BetterTextView title = findViewById(R.id.report_title_description);
        title.setText(simpleAd.getTitle());

        final MultiViewFieldView multiViewField = findViewById(R.id.report_multifield_reason);
        final MultiView multiView = multiViewField.getView();
        // Adds one item per Report.Reason value, keyed by the reason's key. On send, the selected
        // key is turned back into the enum.
        for (Report.Reason reason : Report.Reason.values()) {
            multiView.addItem(reason.getKey(), getString(reason.getStringId()));
        }

        final TextInputLayout emailLayout = findViewById(R.id.report_edittext_email_input_layout);
        final TextInputLayout messageLayout = findViewById(R.id.report_edittext_message_input_layout);

        final SessionManager sessionManager = SessionManager.INSTANCE;
        // Logged-in users get their account email filled in. The field stays editable and is still
        // validated.
        if (sessionManager.isLoggedIn()) {
            emailLayout.getEditText().setText(sessionManager.getAccount().getEmail());
        }

        // The reason must be chosen, and the email must pass the required and validEmail rules.
        // The message must be 10 to 2000 characters, with at least 10 after trimming.
        final List<FormValidator> validators = new ArrayList<>(3);
        final PhoneInputs.ChoiceRules choiceRules = PhoneInputs.choiceRules(multiViewField);
        validators.add(new ChoiceValidator(multiViewField, choiceRules.required()));

        final PhoneInputs.InputRules emailRules = PhoneInputs.forInput(emailLayout);
        validators.add(new PhoneNumberFormValidator(emailLayout, emailRules.required(), emailRules.validEmail()));

        final PhoneInputs.InputRules messageRules = PhoneInputs.forInput(messageLayout);
        validators.add(new PhoneNumberFormValidator(messageLayout,
                messageRules.minLength(10), messageRules.minTrimmedLength(10), messageRules.maxLength(2000)));

        final TextView send = findViewById(R.id.report_button_send);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tracked before validation, so every tap counts, even one the validators reject.
                Analytics.trackEvent("AdReport", "Send");
                EventTracker.trackEvent("AdReport", "Send");
                if (validateFields(validators)) {
                        final MultiView view = multiViewField.getView();
                        final String reason = view.getSelectedKey().trim();
                        final String email = emailLayout.getEditText().getText().toString().trim();
                        final String message = messageLayout.getEditText().getText().toString().trim();
                        // valueOf needs the trimmed, upper-cased key to equal a constant name and
                        // throws IllegalArgumentException otherwise, so each reason key must match
                        // its constant apart from case.
                        final Report report = new Report(Report.Reason.valueOf(reason.toUpperCase()), email, message);
                        final ReportAd reportAd = new ReportAd(report);

                        new Toast2(BratatoApplication.appContext, ToastColor.BLUE).show(R.string.ad_report_notification_reporting);
                        // On success the chosen reason is tracked before the screen closes.
                        ApiWrapper.sendAdReport(simpleAd.getId(), reportAd).subscribe(new Action() {
                            @Override
                            public void run() {
                                Analytics.trackEvent("AdReport", "Send", reason);
                                EventTracker.trackEvent("AdReport", "Send", "Reason", reason);
                                finish();
                            }
                        }, new ErrorHandler() {
                                    @Override
                                    protected void onCode(final int code) {
                                        if (code == 0 || code == 426) {
                                            super.onCode(code);
                                        }
                                        finish();
                                    }
                                });
                }
            }
        });

        // Jobs ads get a blue toolbar and a blue send button on top of the themed style.
        if (categoryType == CategoryType.JOBS) {
            final Toolbar toolbar = findViewById(R.id.toolbar);
            toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.primary_blue));
            final TextView button = findViewById(R.id.report_button_send);
            button.setBackgroundResource(R.drawable.bg_button_bottom_segment_blue);
        }
    }

    /**
     * Records the screen with three trackers on each resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        Analytics.trackScreen("AdReport");
        EventTracker.trackScreen("AdReport");
        TrackingEvents.trackScreen("AdReport");
    }
}
