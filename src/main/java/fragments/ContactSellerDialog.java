/*
 * Builds a list dialog from the ad's contact card, titled with the seller's name. The ad travels
 * as JSON in the arguments and is parsed again in onCreateDialog. Two parallel lists are then
 * filled: numbers holds the dial targets and items the shown labels, with phone entries first and
 * the chat entry last. A tap is routed by comparing its index with the count of numbers.
 */
package fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.drarato.R;

import java.util.ArrayList;
import java.util.List;

import localization.LocalizedText;
import se.bratato.api.models.response.ContactCard;
import se.bratato.api.models.response.GetAd;
import se.bratato.api.models.response.PhoneNumber;
import se.bratato.chat.ui.MessagesActivity;
import se.bratato.json.JsonMapper;

/**
 * The seller's ways of contact for a buy-now ad in one list: each phone number opens the dialler,
 * and chat (when the seller has it on) opens the conversation about the ad.
 */
public class ContactSellerDialog extends DialogFragment {

    public static ContactSellerDialog newInstance(GetAd ad) {
        Bundle args = new Bundle();
        // Stored as JSON text so the whole ad fits in the arguments bundle and is rebuilt when the
        // dialog is.
        args.putString("ad", JsonMapper.toJson(ad));
        ContactSellerDialog dialog = new ContactSellerDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final GetAd ad = JsonMapper.fromJson(requireArguments().getString("ad"), GetAd.class);
        final ContactCard contactCard = ad.getAd().getContactCard();
        final List<String> numbers = new ArrayList<>();
        final List<String> items = new ArrayList<>();
        // A card without numbers yields no phone entries, leaving only the chat entry or an empty
        // list.
        if (contactCard.hasPhoneNumbers()) {
            for (PhoneNumber phoneNumber : contactCard.getPhoneNumbers()) {
                numbers.add(phoneNumber.getNumber());
                items.add(getString(R.string.call) + " " + phoneNumber.getNumber());
            }
        }
        // The flag may be null; only an explicit true counts as chat being on.
        final boolean chat = Boolean.TRUE.equals(contactCard.isChatEnabled());
        if (chat) {
            items.add(LocalizedText.format(R.string.message_chat_with, "name", contactCard.getName()));
        }
        return new AlertDialog.Builder(requireContext())
                .setTitle(contactCard.getName())
                .setItems(items.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Indexes below numbers.size() are phone entries in the same order; e.g.
                        // with two numbers and chat, 0 and 1 dial and 2 opens chat.
                        if (which < numbers.size()) {
                            startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + numbers.get(which))));
                        } else {
                            startActivity(MessagesActivity.createAdIntent(requireContext(), ad));
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }
}
