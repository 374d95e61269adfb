/*
 * Carries a rejection through the fragment's argument Bundle so the dialog can be rebuilt after
 * recreation. It then formats the rejection as one plain-text message. Reasons travel as their
 * enum constant names and are turned back into constants when the dialog is created.
 */
package b8;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.drarato.R;

import java.util.ArrayList;
import java.util.List;

import se.bratato.api.models.response.SimpleAd;

/**
 * Why the ad was rejected: each reason's title and explanation, then the moderator's own words.
 */
public class RejectionDialog extends DialogFragment {

    private static final String ARG_REASONS = "reasons";
    private static final String ARG_OTHER = "other";
    private static final String ARG_NOTE = "note";

    public static RejectionDialog newInstance(SimpleAd.Rejection rejection) {
        final ArrayList<String> reasons = new ArrayList<>();
        // A Bundle holds only simple types, so each reason is stored by name; valueOf below relies
        // on the name matching a constant.
        for (SimpleAd.Rejection.Reason reason : rejection.getReasons()) {
            reasons.add(reason.name());
        }
        final Bundle args = new Bundle();
        args.putStringArrayList(ARG_REASONS, reasons);
        args.putString(ARG_OTHER, rejection.getOther());
        args.putString(ARG_NOTE, rejection.getNote());
        final RejectionDialog dialog = new RejectionDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final List<String> lines = new ArrayList<>();
        for (String name : requireArguments().getStringArrayList(ARG_REASONS)) {
            // Throws IllegalArgumentException if a stored name matches no Reason constant.
            final SimpleAd.Rejection.Reason reason = SimpleAd.Rejection.Reason.valueOf(name);
            lines.add(getString(reason.getTitleResourceId()));
            // Some reasons have no explanation beyond their title.
            if (reason.getTextResourceId() != reason.getTitleResourceId()) {
                lines.add(getString(reason.getTextResourceId()));
            }
            // A blank line closes each reason's block, keeping reasons apart from each other and
            // from the free text that follows.
            lines.add("");
        }
        // The free-text reason comes first, then the note; null or empty entries add no line.
        for (String text : new String[]{requireArguments().getString(ARG_OTHER), requireArguments().getString(ARG_NOTE)}) {
            if (!TextUtils.isEmpty(text)) {
                lines.add(text);
            }
        }
        // trim removes the trailing newline left by the last reason's blank line when no free text
        // follows; e.g. one reason with title T and text X gives "T\nX\n", which shows as "T\nX".
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.rejection_screen_title)
                .setMessage(TextUtils.join("\n", lines).trim())
                .setPositiveButton(R.string.dialog_ok, null)
                .create();
    }
}
