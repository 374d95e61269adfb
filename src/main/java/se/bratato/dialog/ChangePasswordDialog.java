/*
 * A dialog fragment with two password fields whose save button checks the entry locally. It calls
 * ApiWrapper.changePassword with the token from the fragment arguments only when those checks
 * pass. The positive button gets its listener after the dialog shows, so a failed check keeps the
 * dialog open. Only a successful response shows a toast and dismisses it.
 */
package se.bratato.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.drarato.R;

import se.bratato.BratatoApplication;
import se.bratato.api.ApiWrapper;
import se.bratato.api.error.ErrorHandler;
import se.bratato.api.models.request.ChangePassword;

import toast.Toast2;
import toast.ToastColor;

/**
 * Sets a new password from a password reset link: the new password twice, then PUT
 * /account/password with the link's token in place of the current password. The password takes
 * 5 to 20 characters, as on sign-up, and both entries must match.
 */
public class ChangePasswordDialog extends DialogFragment {

    /**
     * Argument key for the token: newInstance stores it and save reads it with requireArguments,
     * which throws if the fragment was created without arguments.
     */
    private static final String ARG_TOKEN = "token";

    private EditText password;
    private EditText confirmation;

    public static ChangePasswordDialog newInstance(String token) {
        ChangePasswordDialog dialog = new ChangePasswordDialog();
        Bundle args = new Bundle();
        args.putString(ARG_TOKEN, token);
        dialog.setArguments(args);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        password = passwordField(R.string.change_password_new);
        confirmation = passwordField(R.string.change_password_confirm);
        LinearLayout fields = new LinearLayout(requireContext());
        fields.setOrientation(LinearLayout.VERTICAL);
        fields.addView(password);
        fields.addView(confirmation);
        final AlertDialog dialog = new AlertDialog.Builder(requireContext())
                .setTitle(R.string.change_password_title)
                .setView(fields)
                .setPositiveButton(R.string.change_password_save, null)
                .setNegativeButton(R.string.cancel, null)
                .create();
        // Passing null to setPositiveButton and attaching the real listener once shown stops
        // AlertDialog from dismissing on every click. getButton returns null before the dialog is
        // shown, which is why this waits for the show event.
        dialog.setOnShowListener(shown -> dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                .setOnClickListener(button -> save()));
        return dialog;
    }

    private EditText passwordField(int hint) {
        EditText field = new EditText(requireContext());
        field.setHint(hint);
        field.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        return field;
    }

    private void save() {
        String newPassword = password.getText().toString();
        // The minimum counts trimmed characters but the maximum counts the raw length. For
        // example, "  abcd  " is 8 long yet fails as 4.
        if (newPassword.trim().length() < 5) {
            password.setError(getString(R.string.validation_min_length, 5));
            return;
        }
        if (newPassword.length() > 20) {
            password.setError(getString(R.string.validation_max_length, 20));
            return;
        }
        // The confirmation must match exactly, spaces included, against the untrimmed entry.
        if (!newPassword.equals(confirmation.getText().toString())) {
            confirmation.setError(getString(R.string.validation_match));
            return;
        }
        // The returned session account is not used. The toast uses the application context so it
        // can show after the dialog is gone. dismissAllowingStateLoss tolerates a response that
        // arrives after state has been saved.
        ApiWrapper.changePassword(new ChangePassword(requireArguments().getString(ARG_TOKEN), newPassword))
                .subscribe(sessionAccount -> {
                    new Toast2(BratatoApplication.appContext, ToastColor.YELLOW).show(R.string.change_password_done);
                    dismissAllowingStateLoss();
                }, new ErrorHandler());
    }
}
