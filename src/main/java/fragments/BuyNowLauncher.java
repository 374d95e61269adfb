/*
 * Shows a two-entry list dialog under the buy-now text and opens the chosen screen. The ad's
 * category id is the only argument; it is read when the second entry is tapped, to open the
 * stay-safe tips for that category.
 */
package fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.drarato.R;

import se.bratato.activity.BuyNowActivity;
import se.bratato.activity.StaySafeActivity;

/**
 * The stay-safe link of a buy-now ad: offers how doorstep delivery keeps the buyer safe and the
 * stay-safe tips for the ad's category.
 */
public class BuyNowLauncher extends DialogFragment {

    public static BuyNowLauncher newInstance(int categoryId) {
        Bundle args = new Bundle();
        args.putInt("category_id", categoryId);
        BuyNowLauncher launcher = new BuyNowLauncher();
        launcher.setArguments(args);
        return launcher;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Order matters: index 0 opens buy-now and index 1 the stay-safe tips, matching the which
        // test in the listener below.
        String[] items = {getString(R.string.buy_now_open), getString(R.string.stay_safe_actionbar_title)};
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.buy_now_text)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Any index other than 0 takes the stay-safe branch; the dialog closes
                        // itself after a list tap.
                        startActivity(which == 0
                                ? BuyNowActivity.createIntent(requireContext())
                                : StaySafeActivity.createIntentForCategory(requireContext(),
                                requireArguments().getInt("category_id")));
                    }
                })
                .create();
    }
}
