/*
 * Builds an alert dialog from the arguments: the title, a list of phone numbers that each open the
 * dialler, and a Cancel button. When safety tips were passed, a padded text view shows them as a
 * bullet list, and a neutral button opens the stay-safe screen for the stored category.
 */
package se.bratato.activity.addetail;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.drarato.R;

import java.util.ArrayList;
import java.util.List;

import formatting.StringHelper;
import se.bratato.activity.StaySafeActivity;

/**
 * Lists phone numbers under a title; tapping one opens the dialler with it. For an ad the
 * category's safety tips are shown below the numbers, with a button to all stay-safe tips.
 */
public class ChooserDialog extends DialogFragment {

    private static final String ARG_TITLE = "title";
    private static final String ARG_PHONES = "phones";
    private static final String ARG_TIPS = "safety_tips";
    private static final String ARG_CATEGORY_ID = "category_id";

    /**
     * Passes -1 for category and location and an empty tips list, so the dialog shows only the
     * numbers and Cancel.
     */
    public static ChooserDialog newInstance(String title, List<String> phones) {
        return newInstance(title, -1, -1, phones, new ArrayList<String>());
    }

    public static ChooserDialog newInstance(String title, int categoryId, int locationId, List<String> phones,
                                            List<String> safetyTips) {
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putInt(ARG_CATEGORY_ID, categoryId);
        // The lists are copied into ArrayLists because putStringArrayList takes only that type.
        args.putStringArrayList(ARG_PHONES, new ArrayList<>(phones));
        args.putStringArrayList(ARG_TIPS, new ArrayList<>(safetyTips));
        ChooserDialog dialog = new ChooserDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle args = requireArguments();
        final List<String> phones = args.getStringArrayList(ARG_PHONES);
        final List<String> tips = args.getStringArrayList(ARG_TIPS);
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext())
                .setTitle(args.getString(ARG_TITLE))
                .setItems(phones.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the index of the tapped row, and the rows follow the order of
                        // the phones list. Tapping the third row gives 2, so the third number is
                        // dialled.
                        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phones.get(which))));
                    }
                })
                .setNegativeButton(R.string.cancel, null);
        if (!tips.isEmpty()) {
            int gap = getResources().getDimensionPixelSize(R.dimen.gap_16);
            TextView tipsView = new TextView(requireContext());
            // The gap is applied to the left, top and right sides only; the bottom padding stays
            // at zero.
            tipsView.setPadding(gap, gap, gap, 0);
            tipsView.setText(StringHelper.bulletList(tips, gap));
            builder.setView(tipsView)
                    .setNeutralButton(R.string.stay_safe_actionbar_title, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The category ID is read when the button is tapped. A dialog made
                            // without a category stores -1, but it never gets this button because
                            // its tips list is empty.
                            startActivity(StaySafeActivity.createIntentForCategory(requireContext(), args.getInt(ARG_CATEGORY_ID)));
                        }
                    });
        }
        return builder.create();
    }
}
