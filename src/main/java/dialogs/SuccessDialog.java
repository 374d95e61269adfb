/*
 * Builds a confirmation dialog from values that travel in the fragment's arguments Bundle. The
 * Builder stores the icon, title, message, cancelable flag and two parallel lists of button ids
 * and texts there, and build() must come last because it is the call that puts the lists in.
 * onCreateDialog reads the same keys back and builds an AlertDialog with the buttons stacked in a
 * vertical column. A tap forwards the button's id to the host activity, and the dialog never
 * dismisses itself.
 */
package dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;

/**
 * A confirmation with an icon, a title, a message and buttons. A tapped button's id is passed as
 * "which" to the host activity when it is a DialogInterface.OnClickListener; the host decides
 * whether to dismiss.
 */
public class SuccessDialog extends DialogFragment {

    public static class Builder {
        private final Bundle args = new Bundle();
        /**
         * Parallel to buttonIds: index i of each list describes the same button. addButton appends
         * to both lists, so their lengths stay equal, and duplicate ids are kept.
         */
        private final ArrayList<Integer> buttonIds = new ArrayList<>();
        private final ArrayList<String> buttonTexts = new ArrayList<>();

        public Builder setIcon(int iconResId) {
            args.putInt("icon", iconResId);
            return this;
        }

        public Builder setTitle(String title) {
            args.putString("title", title);
            return this;
        }

        public Builder setMessage(String message) {
            args.putString("message", message);
            return this;
        }

        public Builder addButton(int id, String text) {
            buttonIds.add(id);
            buttonTexts.add(text);
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            args.putBoolean("cancelable", cancelable);
            return this;
        }

        public SuccessDialog build() {
            args.putIntegerArrayList("button_ids", buttonIds);
            args.putStringArrayList("button_texts", buttonTexts);
            SuccessDialog dialog = new SuccessDialog();
            dialog.setArguments(args);
            // Bundle.getBoolean returns false for a missing key, so a dialog built without
            // setCancelable(true) cannot be cancelled.
            dialog.setCancelable(args.getBoolean("cancelable"));
            return dialog;
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        LinearLayout buttons = new LinearLayout(requireContext());
        buttons.setOrientation(LinearLayout.VERTICAL);
        // build() always stores both lists, even when they are empty, so a fragment made by
        // Builder.build() finds them here.
        final ArrayList<Integer> ids = args.getIntegerArrayList("button_ids");
        final ArrayList<String> texts = args.getStringArrayList("button_texts");
        for (int i = 0; i < ids.size(); i++) {
            final int id = ids.get(i);
            Button button = new Button(requireContext());
            button.setId(id);
            // texts.get(i) relies on the lists being parallel, as addButton keeps them.
            button.setText(texts.get(i));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The host is checked on each tap rather than once at creation. A detached
                    // fragment has a null activity, which fails instanceof, so the tap is ignored.
                    if (getActivity() instanceof DialogInterface.OnClickListener) {
                        ((DialogInterface.OnClickListener) getActivity()).onClick(getDialog(), id);
                    }
                }
            });
            buttons.addView(button);
        }
        return new AlertDialog.Builder(requireContext())
                .setIcon(args.getInt("icon"))
                .setTitle(args.getString("title"))
                .setMessage(args.getString("message"))
                .setView(buttons)
                .create();
    }
}
