/*
 * Collects a phone number while posting an ad, checks it locally, and then either returns it at
 * once or sends it to the server for verification. onCreate reads the vertical type and a skip
 * flag from the Intent that createIntent builds. The vertical type drives both getTheme and the
 * jobs colours. A valid tap on the send button strips the number and, unless skipping, calls the
 * API. The response code then decides whether to finish with the number, open the PIN screen under
 * request code 101, or show an error. When that PIN screen returns OK, its result Intent is passed
 * straight back to this activity's caller.
 */
package se.bratato.activity.postedit;

import aa.CategoryChecks;
import util.KeyboardHelper;
import util.ViewUtils;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;

import com.google.android.material.textfield.TextInputLayout;
import com.drarato.R;

import rules.ErrorText;
import rules.PhoneNumberRule;

import tracking.EventTracker;
import tracking.Analytics;

import java.util.ArrayDeque;

import se.bratato.activity.BaseActivity;
import se.bratato.api.ApiWrapper;
import se.bratato.api.error.ErrorHandler;
import se.bratato.api.http.HttpResponse;
import se.bratato.widget.LoadingButton;

import dialogs.DuplicatePhoneDialog;

import validation.ValidationError;
import validators.FormValidator;
import validators.PhoneNumberFormValidator;
import io.reactivex.functions.Consumer;
import text.StringUtils;
import toast.Toast2;
import androidx.core.content.ContextCompat;
import localization.LocalizedText;

public class VerifyPhoneNumberActivity extends BaseActivity {

    private ScrollView scrollView;
    /**
     * Built in onCreate around the phone number field; validatePhoneNumber depends on it having
     * been set.
     */
    private FormValidator validator;
    private LoadingButton sendButton;
    /**
     * Null when the launching Intent lacks a VerticalType extra; applyJobsColors then changes
     * nothing and getTheme passes null to CategoryChecks.getThemeStyle.
     */
    private CategoryChecks.CategoryType verticalType;

    /**
     * Only the JOBS vertical changes anything, turning the toolbar and send button primary blue;
     * sendButton must already be assigned before this runs.
     */
    private void applyJobsColors() {
        if (verticalType == CategoryChecks.CategoryType.JOBS) {
            findViewById(R.id.toolbar)
                .setBackgroundColor(ContextCompat.getColor(this, R.color
                    .primary_blue));
            sendButton.setBackgroundColor(ContextCompat.getColor(this, R.color.primary_blue));
        }
    }

    /**
     * The extra keys must match those read in onCreate; with skipVerification true the screen
     * hands the number back without calling the server.
     */
    public static Intent createIntent(Context context, CategoryChecks.CategoryType verticalType,
                                      boolean skipVerification) {
        return new Intent(context, VerifyPhoneNumberActivity.class).putExtra("VerticalType",
            verticalType)
            .putExtra("skipVerification", skipVerification);
    }

    /**
     * Every validation error is collected, but only the first one in the deque is acted on. The
     * scroll view moves to that error's view, using the gap_12 dimension as the offset, and a
     * generic toast is shown. Returning false stops the click handler before any loading state or
     * network call.
     */
    private boolean validatePhoneNumber() {
        final ArrayDeque<ValidationError> errors = new ArrayDeque<>();
        validator.validate(errors);
        if (!errors.isEmpty()) {
            final ValidationError error = errors.pollFirst();
            ViewUtils.scrollTo(scrollView, error.getView(),
                getResources().getDimensionPixelSize(R.dimen.gap_12));
            new Toast2(getNotificationHost()).show(R.string
                .default_notification_incorrect_information);
            return false;
        }
        return true;
    }

    /**
     * Layers the vertical's style over the base theme each time the theme is requested; passing
     * true lets it override attributes the base theme already set.
     */
    @Override
    public Resources.Theme getTheme() {
        final Resources.Theme theme = super.getTheme();
        theme.applyStyle(CategoryChecks.getThemeStyle(verticalType), true);
        return theme;
    }

    /**
     * Request code 101 is the code used to start the PIN screen, and an OK result there means the
     * number was confirmed. Its data, carrying phone_number, is forwarded unchanged and this
     * screen closes. A cancel or any other result falls through and leaves the user here to edit
     * the number.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (requestCode == 101 && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate so that getTheme, which applies the vertical's style, already
        // has the type if the theme is resolved during creation.
        verticalType =
            (CategoryChecks.CategoryType) getIntent().getSerializableExtra("VerticalType");
        final boolean skipVerification = getIntent().getBooleanExtra("skipVerification", false);
        super.onCreate(savedInstanceState);
        setTitle(R.string.verify_phone_number_title);
        setContentView(R.layout.activity_verify_phone_number);

        scrollView = findViewById(R.id.scrollview);
        final TextInputLayout phoneNumberLayout =
            (TextInputLayout) findViewById(R.id.verify_phone_number_form_phone_number);
        // The error text and the rule share the same message string, so both failure paths show
        // identical wording.
        validator = new PhoneNumberFormValidator(phoneNumberLayout, new ErrorText(getString(R
            .string.error_local_phone_number_swap)), new PhoneNumberRule(getString(R
            .string.error_local_phone_number_swap)));

        sendButton = findViewById(R.id.verify_phone_number_send);
        // Called only after sendButton is found, because it recolours that button.
        applyJobsColors();

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validatePhoneNumber()) {
                    // The skip path finishes without clearing this loading state; the API paths
                    // clear it in each callback.
                    sendButton.setLoading(true);
                    KeyboardHelper.hideKeyboard(VerifyPhoneNumberActivity.this);

                    // The stripped value, not the raw field text, is what goes into both the
                    // result extra and the API request.
                    final String phoneNumber =
                        StringUtils.stripPhoneNumber(phoneNumberLayout.getEditText().getText().toString());

                    // Returns the same result shape as a 201 response, but without any network
                    // call.
                    if (skipVerification) {
                        final Intent intent = new Intent();
                        intent.putExtra("phone_number", phoneNumber);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        ApiWrapper.verifyPhoneNumberInPostAd(phoneNumber).subscribe(
                            new Consumer<HttpResponse>() {
                                @Override
                                public void accept(final HttpResponse response) {
                                    // Loading is cleared before any status is handled, so it also
                                    // stops for a success code outside 201 and 202.
                                    sendButton.setLoading(false);
                                    switch (response.getStatusCode()) {
                                    // The server accepted the number with no PIN step; the result
                                    // matches the skip path.
                                    case 201: {
                                        final Intent intent = new Intent();
                                        intent.putExtra("phone_number", phoneNumber);
                                        setResult(RESULT_OK, intent);
                                        finish();
                                        break;
                                    }
                                    case 202:
                                        // A PIN code is required to confirm the number
                                        startActivityForResult(
                                            VerifyPhonePINCodeActivity
                                                .createIntent(VerifyPhoneNumberActivity.this,
                                                    phoneNumber, verticalType), 101);
                                        break;
                                    }
                                }
                            }, new ErrorHandler() {
                                @Override
                                protected void onCode(final int errcode) {
                                    sendButton.setLoading(false);
                                    // Error codes fall into four branches. 427 opens a dialog for
                                    // this number, and 429 shows a limit message. 400 and 422
                                    // share a wrong-number toast, and every other code goes to
                                    // ErrorHandler's default handling.
                                    if (errcode == 427) {
                                        DuplicatePhoneDialog.newInstance(phoneNumber).show(
                                            getSupportFragmentManager(), "duplicate_phone");
                                    } else if (errcode != 400 && errcode != 422) {
                                        if (errcode == 429) {
                                            // LocalizedText.format fills the support_phone and
                                            // support_email placeholders of the limit message with
                                            // the localized support contact strings.
                                            new Toast2(getNotificationHost())
                                                .show(LocalizedText.format(
                                                    R.string
                                                        .verify_phone_number_error_phone_number_limit_exceeded,
                                                    "support_phone",
                                                    LocalizedText.get(R.string
                                                        .support_phone),
                                                    "support_email",
                                                    LocalizedText.get(R.string
                                                        .support_email)));
                                        } else {
                                            super.onCode(errcode);
                                        }
                                    } else {
                                        new Toast2(getNotificationHost())
                                            .show(LocalizedText.get(R.string
                                                .verify_phone_number_error_wrong_phone_number));
                                    }
                                }
                            });
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        // Reports the screen to both trackers under the same name on every resume, including when
        // the PIN screen returns without success.
        super.onResume();
        Analytics.trackScreen("PostAdVerifyPhoneNumber");
        EventTracker.trackScreen("PostAdVerifyPhoneNumber");
    }
}
