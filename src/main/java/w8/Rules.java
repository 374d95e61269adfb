/*
 * Shows the publishing rules as a plain alert with a title, the rules text and one OK button; the
 * null listener means that button just closes the dialog, and create returns a new fragment with
 * no arguments.
 */
package w8;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.drarato.R;

/**
 * The rules an ad must follow to be published.
 */
public class Rules extends DialogFragment {

    public static Rules create() {
        return new Rules();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.post_edit_rules)
                .setMessage(R.string.post_edit_rules_text)
                .setPositiveButton(R.string.dialog_ok, null)
                .create();
    }
}
