package dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.text.InputType;
import android.util.Patterns;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.drarato.R;

import se.bratato.BratatoApplication;
import se.bratato.api.ApiWrapper;
import se.bratato.api.error.ErrorHandler;
import se.bratato.api.models.request.PasswordResetToken;

import toast.Toast2;
import toast.ToastColor;

/**
 * The forgot-password dialog under the builder's title: an e-mail field and Send, which asks the
 * server to mail a password reset link to the address (POST /password_resets). A malformed
 * address is marked on the field; once the request is through the dialog closes with a toast.
 */
public class TitledDialog extends DialogFragment {

    public static class Builder {
        private final Bundle args = new Bundle();

        public Builder setTitle(String title) {
            args.putString("title", title);
            return this;
        }

        public TitledDialog build() {
            TitledDialog dialog = new TitledDialog();
            dialog.setArguments(args);
            return dialog;
        }
    }

    private EditText email;

    public void showDialog(FragmentManager manager, String tag) {
        show(manager, tag);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        email = new EditText(requireContext());
        email.setHint(R.string.email);
        email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        final AlertDialog dialog = new AlertDialog.Builder(requireContext())
                .setTitle(requireArguments().getString("title"))
                .setView(email)
                .setPositiveButton(R.string.send, null)
                .setNegativeButton(R.string.cancel, null)
                .create();
        // Set once shown, so a refused address leaves the dialog open.
        dialog.setOnShowListener(shown -> dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                .setOnClickListener(button -> send()));
        return dialog;
    }

    private void send() {
        String address = email.getText().toString().trim();
        if (!Patterns.EMAIL_ADDRESS.matcher(address).matches()) {
            email.setError(getString(R.string.validation_email));
            return;
        }
        ApiWrapper.requestToken(new PasswordResetToken(address)).subscribe(() -> {
            new Toast2(BratatoApplication.appContext, ToastColor.YELLOW).show(R.string.forgot_password_sent);
            dismissAllowingStateLoss();
        }, new ErrorHandler());
    }
}
