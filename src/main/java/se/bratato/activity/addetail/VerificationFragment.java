/*
 * Shows the verification step of buy-now for the phone number passed in the arguments. Verify
 * checks that a code was typed, shows the button's loading state, and sends the phone number and
 * trimmed code to ApiWrapper.verifyPhone. On success the listener's onVerified is called. On
 * failure the button stops loading and the user stays on this step. The resend link asks the API
 * for a new code and ignores a successful reply.
 */
package se.bratato.activity.addetail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.drarato.R;
import com.google.android.material.textfield.TextInputLayout;

import io.reactivex.functions.Consumer;
import localization.LocalizedText;
import se.bratato.api.ApiWrapper;
import se.bratato.api.error.ErrorHandler;
import se.bratato.api.http.HttpResponse;
import se.bratato.api.models.request.Phone;
import se.bratato.api.models.request.PhoneCode;
import se.bratato.widget.LoadingButton;
import toast.Toast2;

/**
 * Checkout step 3: the buyer types the code sent to their phone (POST
 * verifications/phone/verify); a wrong code keeps them here. The code can be sent again. Back from
 * here tells the listener's onCancel.
 */
public class VerificationFragment extends BuyNowStepFragment {

    public interface VerificationListener {
        void onVerified();

        void onCancel();
    }

    /**
     * Null until setVerificationListener is called; every call on it is guarded. It is not in the
     * arguments, so a recreated fragment has none until it is set again.
     */
    private VerificationListener verificationListener;
    private TextInputLayout codeLayout;

    public static VerificationFragment newInstance(String phoneNumber) {
        Bundle args = new Bundle();
        args.putString("phone_number", phoneNumber);
        VerificationFragment fragment = new VerificationFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setVerificationListener(VerificationListener verificationListener) {
        this.verificationListener = verificationListener;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_buy_now_verification, container, false);
        final String phoneNumber = requireArguments().getString("phone_number");
        ((TextView) view.findViewById(R.id.buy_now_verification_text)).setText(
                LocalizedText.format(R.string.buy_now_verification_text, "phone_number", phoneNumber));
        codeLayout = view.findViewById(R.id.buy_now_verification_code);
        final LoadingButton verify = view.findViewById(R.id.buy_now_verification_verify);
        verify.setText(getString(R.string.buy_now_verification_verify));
        verify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty or whitespace-only code shows the required error and sends no request.
                if (!isValid()) {
                    codeLayout.setError(getString(R.string.validation_required));
                    return;
                }
                codeLayout.setError(null);
                // Both the success and the error callback turn the loading state off again.
                verify.setLoading(true);
                String code = codeLayout.getEditText().getText().toString().trim();
                ApiWrapper.verifyPhone(new PhoneCode(phoneNumber, code)).subscribe(new Consumer<HttpResponse>() {
                    @Override
                    public void accept(HttpResponse response) {
                        verify.setLoading(false);
                        if (verificationListener != null) {
                            verificationListener.onVerified();
                        }
                    }
                }, new ErrorHandler() {
                    @Override
                    protected void onCode(int code) {
                        verify.setLoading(false);
                        // Codes 0 and 426 get ErrorHandler's own handling; every other code,
                        // including a rejected code, shows the generic toast, and the field keeps
                        // the typed code for another try.
                        if (code == 0 || code == 426) {
                            super.onCode(code);
                        } else {
                            new Toast2(requireContext()).show(R.string.enter_pin_code_error_unknown_error);
                        }
                    }
                });
            }
        });
        view.findViewById(R.id.buy_now_verification_resend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The resend has no loading state or success message; only its errors reach the
                // default ErrorHandler.
                ApiWrapper.resendVerificationCode(new Phone(phoneNumber)).subscribe(new Consumer<HttpResponse>() {
                    @Override
                    public void accept(HttpResponse response) {
                    }
                }, new ErrorHandler());
            }
        });
        return view;
    }

    /** A code has been typed. */
    @Override
    public boolean isValid() {
        // Reads codeLayout, so it can only be used after onCreateView has run.
        return !codeLayout.getEditText().getText().toString().trim().isEmpty();
    }

    @Override
    public boolean handleBackPress() {
        if (verificationListener != null) {
            verificationListener.onCancel();
        }
        // The listener hears onCancel on every back press here, and the method still returns
        // false.
        return false;
    }
}
