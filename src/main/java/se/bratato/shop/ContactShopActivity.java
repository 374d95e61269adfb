/*
 * Shows a form for sending a message to a shop, whose id and name arrive as the intent extras set
 * by start. onCreate builds four validators, for the name, phone, email and message fields. The
 * send button runs them through validateFields and, only when all pass, sends the trimmed values
 * through ApiWrapper.contactShop and closes the screen. Because finish runs right after
 * subscribing, the request's toasts use the application context rather than this activity.
 */
package se.bratato.shop;

import util.ViewUtils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bugsnag.android.Bugsnag;
import com.google.android.material.textfield.TextInputLayout;
import com.squareup.phrase.Phrase;
import com.drarato.R;

import validation.ValidationError;

import validators.FormValidator;
import validators.PhoneNumberFormValidator;

import inputs.PhoneInputs;

import tracking.Analytics;
import tracking.EventTracker;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.functions.Action;

import org.apache.commons.lang3.StringUtils;

import se.bratato.BratatoApplication;
import se.bratato.activity.BaseActivity;
import se.bratato.api.ApiWrapper;
import se.bratato.api.error.ErrorHandler;
import se.bratato.api.models.request.SendMessage;

import toast.Toast2;
import toast.ToastColor;

import localization.LocalizedText;

public class ContactShopActivity extends BaseActivity {

    private static final String EXTRA_SHOP_ID = "EXTRA_SHOP_ID";
    private static final String EXTRA_SHOP_NAME = "EXTRA_SHOP_NAME";

    private List<FormValidator> validators;
    private ScrollView scrollView;

    /**
     * onCreate reads both extras: the name fills the title text and the id is sent with the
     * request and the tracking event.
     */
    public static void start(final Activity activity, final String shopId, final String shopName) {
        final Intent intent = new Intent(activity, ContactShopActivity.class);
        intent.putExtra(EXTRA_SHOP_ID, shopId);
        intent.putExtra(EXTRA_SHOP_NAME, shopName);
        activity.startActivity(intent);
    }

    /**
     * Runs every validator so that all field errors are collected. It then scrolls to the view of
     * the error at the head of the deque, using the gap_12 dimension as the offset, and shows one
     * generic toast. Returns true only when no validator added an error.
     */
    private boolean validateFields() {
        ArrayDeque<ValidationError> errors = new ArrayDeque<>();
        for (FormValidator validator : validators) {
            validator.validate(errors);
        }

        if (!errors.isEmpty()) {
            ValidationError error = errors.pollFirst();
            int gap = getResources().getDimensionPixelSize(R.dimen.gap_12);
            ViewUtils.scrollTo(scrollView, error.getView(), gap);
            new Toast2(getActivity())
                    .show(R.string.default_notification_incorrect_information);
            return false;
        }

        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String screenName = "ContactShop";
        Bugsnag.setContext(screenName);
        setTitle(R.string.contact_shop_actionbar_title);
        setContentView(R.layout.activity_contact_shop);

        scrollView = findViewById(R.id.scrollview);

        Intent intent = getIntent();
        final String shopId = intent.getStringExtra(EXTRA_SHOP_ID);
        final String shopName = intent.getStringExtra(EXTRA_SHOP_NAME);
        TextView contactShopTitle = findViewById(R.id.contact_shop_title);
        CharSequence title = Phrase.from(getString(R.string.contact_shop_title))
                .put("shop_name", shopName)
                .format();
        contactShopTitle.setText(title);

        final TextInputLayout nameLayout = findViewById(R.id.contact_shop_name_layout);
        final TextInputLayout phoneLayout = findViewById(R.id.contact_shop_phone_layout);
        final TextInputLayout emailLayout = findViewById(R.id.contact_shop_email_layout);
        final TextInputLayout messageLayout = findViewById(R.id.contact_shop_message_layout);

        // The order validators are added here is the order validate runs in, so it decides which
        // error can reach the head of the deque.
        validators = new ArrayList<>(4);

        // Name: at least one character, at least one after trimming so "   " fails, and at most
        // 40.
        final PhoneInputs.InputRules nameInputs = PhoneInputs.forInput(nameLayout);
        validators.add(new PhoneNumberFormValidator(
                nameLayout,
                nameInputs.minLength(1),
                nameInputs.minTrimmedLength(1),
                nameInputs.maxLength(40)));

        final PhoneInputs.InputRules phoneInputs = PhoneInputs.forInput(phoneLayout);
        validators.add(new PhoneNumberFormValidator(
                phoneLayout,
                phoneInputs.phoneNumber()));

        final PhoneInputs.InputRules emailInputs = PhoneInputs.forInput(emailLayout);
        validators.add(new PhoneNumberFormValidator(
                emailLayout,
                emailInputs.validEmail()));

        // The message uses the same rules as the name, with a limit of 5000 characters.
        PhoneInputs.InputRules messageInputs = PhoneInputs.forInput(messageLayout);
        validators.add(new PhoneNumberFormValidator(
                messageLayout,
                messageInputs.minLength(1),
                messageInputs.minTrimmedLength(1),
                messageInputs.maxLength(5000)));

        View sendButton = findViewById(R.id.contact_shop_send);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tracked before validation, so failed attempts are counted too.
                EventTracker.trackEvent(screenName, "Send", "Shop Id", shopId);
                if(validateFields()) {
                    // Email and phone go through trimToNull. Name and message are only trimmed.
                    final String email = StringUtils.trimToNull(
                            emailLayout.getEditText().getText().toString());
                    // trimToNull turns "  " into null and " 0771 " into "0771".
                    final String phone = StringUtils.trimToNull(
                            phoneLayout.getEditText().getText().toString());
                    // Name and message cannot be blank here, because their validators require a
                    // trimmed length of at least one.
                    SendMessage.Message message = new SendMessage.Message(nameLayout.getEditText().getText().toString().trim(),
                            messageLayout.getEditText().getText().toString().trim(), email, phone);
                    SendMessage body = new SendMessage(message);

                    // The application context is used because finish() below closes this activity
                    // without waiting for the request.
                    new Toast2(BratatoApplication.appContext, ToastColor.BLUE)
                            .show(LocalizedText.format(R.string.contact_shop_notification_sending, "shop_name", shopName));
                    // Success needs no action; failures go to the ErrorHandler override.
                    ApiWrapper.contactShop(shopId, body).subscribe(new Action() {
                        @Override
                        public void run() {
                        }
                    }, new ErrorHandler() {
                        @Override
                        protected void onCode(int code) {
                            // Codes 0 and 426 keep ErrorHandler's default handling; any other code
                            // shows the contact-shop error toast.
                            switch (code) {
                                case 0:
                                case 426:
                                    super.onCode(code);
                                    break;
                                default:
                                    new Toast2(BratatoApplication.appContext)
                                            .show(LocalizedText.get(R.string.contact_shop_notification_error));
                                    break;
                            }
                        }
                    });
                    // Closes the form right after subscribing, so the outcome is reported only
                    // through the toasts.
                    finish();
                }
            }
        });
    }

    /**
     * Reports the screen each time it returns to the foreground.
     */
    @Override
    public void onResume() {
        super.onResume();
        final String screenName = "ContactShop";
        Analytics.trackScreen(screenName);
        EventTracker.trackScreen(screenName);
    }
}
