/*
 * newInstance stores the number in the fragment arguments so it survives recreation.
 * onCreateDialog reads it back and fills the phone and support_phone placeholders of the message
 * through LocalizedText.format.
 */
package dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.drarato.R;

import localization.LocalizedText;

/**
 * Tells that the phone number is already another account's (the server answers 427), so it cannot
 * be added here, and where to get help.
 */
public class DuplicatePhoneDialog extends DialogFragment {

    private static final String ARG_PHONE_NUMBER = "phone_number";

    public static DuplicatePhoneDialog newInstance(String phoneNumber) {
        final Bundle args = new Bundle();
        args.putString(ARG_PHONE_NUMBER, phoneNumber);
        final DuplicatePhoneDialog dialog = new DuplicatePhoneDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // requireArguments throws if the fragment was created without arguments; a missing number
        // reaches the formatter as null.
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.duplicate_phone_title)
                .setMessage(LocalizedText.format(R.string.duplicate_phone_text,
                        "phone", requireArguments().getString(ARG_PHONE_NUMBER),
                        "support_phone", getString(R.string.support_phone)))
                .setPositiveButton(R.string.dialog_ok, null)
                .create();
    }
}
