/*
 * Keeps the chosen reason index in a field that the single-choice list updates. On confirm it maps
 * the index to a key through REASON_KEYS and calls SessionManager.deleteAd. Only a completed
 * deletion emits the ad id on results(); a failure goes to ErrorHandler and emits nothing.
 */
package dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.drarato.R;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import se.bratato.api.error.ErrorHandler;
import se.bratato.api.models.response.SimpleAd;

import session.SessionManager;

/**
 * Asks why an ad is taken down, then deletes it (DELETE /ads/{id} with the reason's key). The
 * deleted ad's id is announced on results() and on SessionManager's adDeletedEvents.
 */
public class DeleteAdDialog extends DialogFragment {

    /**
     * Indexed by the position in R.array.delete_ad_reasons: picking row 1 sends sold_elsewhere.
     */
    private static final String[] REASON_KEYS = {"sold_on_site", "sold_elsewhere", "other"};

    private final PublishSubject<String> results = PublishSubject.create();
    /**
     * Starts at 0, so confirming without a choice sends sold_on_site; it is not saved, so
     * recreating the fragment resets it.
     */
    private int reason;

    public static DeleteAdDialog newInstance(SimpleAd ad) {
        DeleteAdDialog dialog = new DeleteAdDialog();
        Bundle args = new Bundle();
        args.putString("ad_id", ad.getId());
        dialog.setArguments(args);
        return dialog;
    }

    public Observable<String> results() {
        return results;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final String adId = getArguments().getString("ad_id");
        return new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.delete_ad_title)
                .setSingleChoiceItems(R.array.delete_ad_reasons, reason, (dialog, which) -> reason = which)
                .setPositiveButton(R.string.delete_ad_confirm, (dialog, which) ->
                        SessionManager.INSTANCE.deleteAd(adId, REASON_KEYS[reason])
                                .subscribe(() -> results.onNext(adId), new ErrorHandler()))
                .setNegativeButton(R.string.cancel, null)
                .create();
    }
}
