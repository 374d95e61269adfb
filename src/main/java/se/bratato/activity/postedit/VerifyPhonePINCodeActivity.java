/*
 * Asks for the PIN code sent to a phone number and confirms it with the server, finishing with the
 * number as the result on success. The number and the vertical type arrive through the Intent that
 * createIntent builds. The verify button is enabled only while the field holds exactly four
 * characters. While the screen is resumed and Google Play services are available, it also listens
 * for codes from SmsReceiver and submits the first one it gets. Both the button and the SMS path
 * go through verifyCode, which sets RESULT_OK with phone_number on success; the check link cancels
 * instead.
 */
package se.bratato.activity.postedit;

import aa.CategoryChecks;
import util.KeyboardHelper;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.material.textfield.TextInputLayout;
import com.drarato.R;

import rules.FieldError;

import tracking.Analytics;
import tracking.EventTracker;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import androidx.core.content.ContextCompat;
import toast.Toast2;

import se.bratato.activity.BaseActivity;
import se.bratato.api.ApiWrapper;
import se.bratato.api.error.ErrorHandler;
import se.bratato.api.models.request.PhoneCode;
import se.bratato.api.models.response.GetAccount;
import se.bratato.receiver.SmsReceiver;
import se.bratato.widget.LoadingButton;

public class VerifyPhonePINCodeActivity extends BaseActivity {

    private String phoneNumber;
    private LoadingButton verifyButton;
    private TextInputLayout pinInput;
    /**
     * Reassigned each time startSmsListening subscribes; disposed in onPause, or by its own
     * callback after it handles the first code.
     */
    private Disposable smsListener;
    private CategoryChecks.CategoryType verticalType;

    /**
     * For JOBS this recolours the toolbar, the number label and the check link; the verify button
     * gets its blue separately in afterTextChanged once it is enabled.
     */
    private void applyJobsColors() {
        if (verticalType == CategoryChecks.CategoryType.JOBS) {
            findViewById(R.id.toolbar)
                .setBackgroundColor(ContextCompat.getColor(this,
                    R
                        .color.primary_blue));
            ((TextView) findViewById(R.id.verify_phone_phone_number))
                .setTextColor(ContextCompat.getColor(this, R.color.primary_blue));
            ((TextView) findViewById(R.id.verify_phone_check))
                .setTextColor(ContextCompat.getColor(this, R.color.primary_blue));
        }
    }

    /**
     * Both extras are read in onCreate; VerifyPhoneNumberActivity starts this screen with request
     * code 101 and relays an OK result.
     */
    public static Intent createIntent(Context context, String phoneNumber,
                                      CategoryChecks.CategoryType verticalType) {
        final Intent intent = new Intent(context, VerifyPhonePINCodeActivity.class);
        intent.putExtra("VerticalType", verticalType);
        intent.putExtra("phone_number", phoneNumber);
        return intent;
    }

    /**
     * Does nothing unless Play services report SUCCESS. Otherwise it subscribes to
     * SmsReceiver.receivedCodes before starting the SMS Retriever client, so a listener is already
     * in place when the retriever begins delivering codes.
     */
    private void startSmsListening() {
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getContext()) ==
            ConnectionResult.SUCCESS) {
            smsListener = SmsReceiver.receivedCodes.subscribe(new Consumer<String>() {
                @Override
                public void accept(String code) {
                    // Setting the text also fires the text watcher, so a four-character code
                    // enables the button as if it had been typed.
                    pinInput.getEditText().setText(code);
                    verifyButton.setLoading(true);
                    verifyCode(code);
                    // Disposing after the first code means later SMS messages are ignored until
                    // the listener is subscribed again on the next resume.
                    smsListener.dispose();
                }
            });

            SmsRetriever.getClient(this).startSmsRetriever();
        }
    }

    /**
     * Sends the number together with the given code. pinError is created per call so the error
     * handler can mark the field with it.
     */
    private void verifyCode(String pinCode) {
        final FieldError pinError = new FieldError(getText(R.string
            .enter_pin_code_invalid_pin_try_again));
        ApiWrapper.verifyPhoneAuthenticated(new PhoneCode(phoneNumber, pinCode)).subscribe(
            new Consumer<GetAccount>() {
                @Override
                public void accept(final GetAccount account) {
                    // Any successful response finishes with RESULT_OK and the number, the same
                    // extra the phone number screen forwards.
                    verifyButton.setLoading(false);
                    final Intent intent = new Intent();
                    intent.putExtra("phone_number", phoneNumber);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }, new ErrorHandler() {
                @Override
                protected void onCode(final int errcode) {
                    // For 400 the field shows the invalid-PIN error and a toast repeats the same
                    // text; every other code uses ErrorHandler's default handling.
                    if (errcode == 400) {
                        pinError.showOn(pinInput);
                        new Toast2(getNotificationHost()).show(getString(R
                            .string.enter_pin_code_invalid_pin_try_again));
                    } else {
                        super.onCode(errcode);
                    }
                }

                @Override
                public void accept(final Throwable throwable) {
                    // Clears the loading state for any error delivered to this handler before
                    // passing it to the base class.
                    verifyButton.setLoading(false);
                    super.accept(throwable);
                }
            });
    }

    @Override
    public Resources.Theme getTheme() {
        final Resources.Theme theme = super.getTheme();
        theme.applyStyle(CategoryChecks.getThemeStyle(verticalType), true);
        return theme;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate so getTheme already has the vertical type if the theme is
        // resolved during creation.
        verticalType =
            (CategoryChecks.CategoryType) getIntent().getSerializableExtra("VerticalType");

        super.onCreate(savedInstanceState);

        setTitle(R.string.enter_pin_code_title);
        setContentView(R.layout.activity_verify_phone_pin_code);

        // Kept in a field because verifyCode sends it and puts it in the result; it is also shown
        // on screen.
        phoneNumber = getIntent().getStringExtra("phone_number");
        ((TextView) findViewById(R.id.verify_phone_phone_number)).setText(phoneNumber);
        verifyButton = findViewById(R.id.verify_pin_code);
        // Stays disabled until afterTextChanged sees exactly four characters; a text of any other
        // length, including empty, disables it again.
        verifyButton.setEnabled(false);

        applyJobsColors();

        pinInput = findViewById(R.id.verify_phone_input);
        pinInput.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                /* Empty */
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                /* Empty */
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The PIN code has four digits
                verifyButton.setEnabled(s.length() == 4);
                // The blue background is applied only when the button is enabled and the vertical
                // is JOBS.
                if (verifyButton.isEnabled() && verticalType == CategoryChecks.CategoryType.JOBS) {
                    verifyButton.setBackgroundColor(ContextCompat.getColor(VerifyPhonePINCodeActivity.this,
                        R.color.primary_blue));
                }
            }
        });
        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Loading is shown before the code is read and sent; verifyCode's callbacks clear
                // it on success or error.
                verifyButton.setLoading(true);
                final String pinCode = pinInput.getEditText().getText().toString();
                KeyboardHelper.hideKeyboard(VerifyPhonePINCodeActivity.this);

                verifyCode(pinCode);
            }
        });

        findViewById(R.id.verify_phone_check).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The phone number screen acts only on RESULT_OK, so cancelling here leaves the
                // user on that screen.
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Null until the first successful startSmsListening, for example when Play services are
        // unavailable.
        if (smsListener != null) {
            smsListener.dispose();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Listening restarts only for request code 101 with its first permission granted; an empty
        // result array is ignored.
        if (requestCode == 101 && grantResults.length > 0
            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startSmsListening();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.trackScreen("PostAdVerifyPhoneNumberPINCode");
        EventTracker.trackScreen("PostAdVerifyPhoneNumberPINCode");
        // Subscribes again on every resume, which restores the listener that onPause disposed.
        startSmsListening();
    }
}
