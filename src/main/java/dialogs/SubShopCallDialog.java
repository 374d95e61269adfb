/*
 * Not a fragment: it builds an AlertDialog with the context it was given and shows it at once.
 * show fills two parallel lists, the intents and their labels, with one entry for each non-null
 * contact, so the tapped row's index selects the matching intent.
 */
package dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import com.drarato.R;

import java.util.ArrayList;
import java.util.List;

import se.bratato.api.models.response.SimpleSubShop;

/**
 * How to reach a project's developer: call the number or write an e-mail about the project.
 * Either may be missing.
 */
public class SubShopCallDialog {

    private final Context context;

    public SubShopCallDialog(Context context) {
        this.context = context;
    }

    public void show(final SimpleSubShop subShop, final String phoneNumber, final String email) {
        final List<Intent> intents = new ArrayList<>();
        final List<String> items = new ArrayList<>();
        // Adding to both lists together keeps them aligned: with only an email given, row 0 is the
        // mail intent.
        if (phoneNumber != null) {
            intents.add(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber)));
            items.add(context.getString(R.string.call) + " " + phoneNumber);
        }
        if (email != null) {
            intents.add(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email))
                    .putExtra(Intent.EXTRA_SUBJECT, subShop.getName()));
            items.add(context.getString(R.string.email) + " " + email);
        }
        // With both contacts null the list is empty, and only the title and the Cancel button
        // show.
        new AlertDialog.Builder(context)
                .setTitle(subShop.getName())
                .setItems(items.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        context.startActivity(intents.get(which));
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
