/*
 * Runs a contact-support form with name, email and message fields, and an optional helpline panel
 * that opens the phone dialer. An optional category id read from the intent picks the theme style
 * and, for the jobs category, blue toolbar and button colours. When the send button is tapped, all
 * validators run against the fields. If they pass, the trimmed values go to
 * ApiWrapper.contactSupport, and the button shows a loading state until the success or error
 * callback resets it. The category id must be set before super.onCreate, because getTheme reads
 * it.
 */
package se.bratato.activity;

import aa.CategoryChecks;
import util.ViewUtils;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import validation.ValidationError;
import com.bugsnag.android.Bugsnag;
import com.google.android.material.textfield.TextInputLayout;
import com.drarato.R;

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
import localization.LocalizedText;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

import se.bratato.Feature;
import se.bratato.api.ApiWrapper;
import se.bratato.api.error.ErrorHandler;
import se.bratato.api.models.request.ContactSupport;
import se.bratato.api.models.request.SupportRequest;
import se.bratato.widget.LoadingButton;

public class ContactSupportActivity extends BaseActivity {

    /**
     * Intent extra key for the category id; when it is absent, onCreate falls back to 0.
     */
    private static final String CATEGORY_ID = "category_id";

    private TextInputLayout nameLayout;
    private TextInputLayout emailLayout;
    private TextInputLayout messageLayout;
    private LoadingButton sendButton;
    private int categoryId;

    private ScrollView scrollView;

    private List<FormValidator> validators;

    public static Intent createIntent(final Context context) {
        return new Intent(context, ContactSupportActivity.class);
    }

    /**
     * Use this instead of createIntent when the category should drive theming and colours;
     * createIntent leaves the id at 0.
     */
    public static Intent createIntentForCategory(final Context context, int categoryId) {
        final Intent intent = new Intent(context, ContactSupportActivity.class);
        intent.putExtra(CATEGORY_ID, categoryId);
        return intent;
    }

    /**
     * Must run after the three layouts have been looked up, because each rule set is bound to its
     * layout. The list order is the order in which validateForm runs them.
     */
    private void initValidators() {
        validators = new ArrayList<>(3);

        // Name rules give a raw minimum of 1, a trimmed minimum of 1 and a maximum of 40. The
        // trimmed check matters because the send handler trims the value before sending it.
        final PhoneInputs.InputRules nameInputRules = PhoneInputs.forInput(nameLayout);
        validators.add(new PhoneNumberFormValidator(
                nameLayout,
                nameInputRules.minLength(1),
                nameInputRules.minTrimmedLength(1),
                nameInputRules.maxLength(40)
        ));

        // Email is checked for presence and email format, with no length bounds.
        final PhoneInputs.InputRules emailRules = PhoneInputs.forInput(emailLayout);
        validators.add(new PhoneNumberFormValidator(
                emailLayout,
                emailRules.required(),
                emailRules.validEmail()
        ));

        // The message uses the same shape as the name rules, but allows up to 5000 characters.
        final PhoneInputs.InputRules messageRules = PhoneInputs.forInput(messageLayout);
        validators.add(new PhoneNumberFormValidator(
                messageLayout,
                messageRules.minLength(1),
                messageRules.minTrimmedLength(1),
                messageRules.maxLength(5000)
        ));
    }

    /**
     * Every validator runs, even after one has failed, and all of them add to one shared deque.
     * Only the first error polled from it decides where to scroll. In that case a generic toast is
     * shown and false is returned, so no request is sent.
     */
    private boolean validateForm() {
        final ArrayDeque<ValidationError> errorStack = new ArrayDeque<>();

        for (FormValidator validator : validators) {
            validator.validate(errorStack);
        }

        if (!errorStack.isEmpty()) {
            ValidationError error = errorStack.pollFirst();

            // Scrolls the form to the failing field's view, offset by the gap_12 dimension in
            // pixels so the field does not sit at the very edge.
            ViewUtils.scrollTo(scrollView, error.getView(),
                    getResources().getDimensionPixelSize(R.dimen.gap_12)
            );

            new Toast2(getActivityContext()).show(R.string.default_notification_incorrect_information);
            return false;
        }

        return true;
    }

    @Override
    public Resources.Theme getTheme() {
        // The category style is applied on top of the base theme with force set to true, so its
        // attributes override the base values. When no category extra was given, the id is 0.
        final Resources.Theme theme = super.getTheme();
        theme.applyStyle(CategoryChecks.getThemeStyle(CategoryChecks.getCategoryType(categoryId)), true);
        return theme;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        // read before super.onCreate so that getTheme() can apply the category style
        categoryId = getIntent().getIntExtra(CATEGORY_ID, 0);
        super.onCreate(savedInstanceState);
        Bugsnag.setContext("ContactSupport");

        setTitle(getString(R.string.contact_support_action_bar_title));
        setContentView(R.layout.activity_contact_support);

        // When the helpline feature is off, the whole panel is hidden. Otherwise its title gets
        // the market name filled into the "market" placeholder.
        final ViewGroup callSupport = (LinearLayout) findViewById(R.id.contact_support_helpline_panel);
        if (!Feature.CALL_HELPLINE.isEnabled()) {
            callSupport.setVisibility(View.GONE);
        } else {
            final TextView helplineTitle = findViewById(R.id.contact_support_helpline_title);
            helplineTitle.setText(LocalizedText.format(R.string.contact_support_helpline_title, "market", getString(R.string.market)));
            findViewById(R.id.contact_support_helpline_call).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Analytics.trackEvent("ContactSupport", "Call");
                    EventTracker.trackEvent("ContactSupport", "Call");
                    // ACTION_DIAL with a tel: URI built from the support_phone string opens the
                    // dialer with the number filled in, without placing the call.
                    Intent callHelpLineIntent = new Intent(Intent.ACTION_DIAL);
                    callHelpLineIntent.setData(Uri.parse("tel:" + getString(R.string.support_phone)));
                    startActivity(callHelpLineIntent);
                }
            });
        }

        scrollView = findViewById(R.id.scrollview);

        nameLayout = findViewById(R.id.contact_support_name_input_layout);
        emailLayout = findViewById(R.id.contact_support_email_input_layout);
        messageLayout = findViewById(R.id.contact_support_message_input_layout);

        // Logged-in users get their name and email filled in. The fields stay editable, and
        // validation reads whatever they hold when send is tapped.
        SessionManager sessionManager = SessionManager.INSTANCE;
        if (sessionManager.isLoggedIn()) {
            nameLayout.getEditText().setText(sessionManager.getProfile().getName());
            emailLayout.getEditText().setText(sessionManager.getAccount().getEmail());
        }

        initValidators();

        sendButton = findViewById(R.id.contact_support_send);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.trackEvent("ContactSupport", "Send");
                EventTracker.trackEvent("ContactSupport", "Send");
                if (validateForm()) {
                    // Loading is switched on only after validation passes. The success path and
                    // every error path switch it off again.
                    sendButton.setLoading(true);
                    SupportRequest supportRequest = new SupportRequest(nameLayout.getEditText().getText().toString().trim(),
                            emailLayout.getEditText().getText().toString().trim(), messageLayout.getEditText().getText().toString().trim());
                    ApiWrapper.contactSupport(new ContactSupport(supportRequest))
                            .subscribe(new Action() {
                                @Override
                                public void run() {
                                    sendButton.setLoading(false);
                                    // On success only the message is cleared; name and email are
                                    // kept for a further message.
                                    messageLayout.getEditText().getText().clear();
                                    new Toast2(ContactSupportActivity.this.getContext(), ToastColor.YELLOW).show(R.string.contact_support_notification_success);
                                }
                            }, new ErrorHandler() {
                                @Override
                                protected void onCode(int errorCode) {
                                    sendButton.setLoading(false);
                                    // codes 0 and 426 are left to the default handling
                                    if (errorCode != 0 && errorCode != 426) {
                                        new Toast2(ContactSupportActivity.this.getContext()).show(R.string.contact_support_notification_error);
                                    } else {
                                        super.onCode(errorCode);
                                    }
                                }
                            });
                }
            }
        });

        if (CategoryChecks.isJobs(categoryId)) {
            findViewById(R.id.toolbar).setBackgroundColor(ContextCompat.getColor(this, R.color.primary_blue));
            sendButton.setBackgroundResource(R.drawable.background_button_blue);
            // The helpline button is still found when its panel is GONE, because hidden views stay
            // in the inflated layout.
            findViewById((R.id.contact_support_helpline_call)).setBackgroundResource(R.drawable.background_button_blue);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logged to all three trackers on each resume.
        Analytics.trackScreen("ContactSupport");
        EventTracker.trackScreen("ContactSupport");
        TrackingEvents.trackScreen("ContactSupport");
    }
}
