/*
 * Reports the user's choice through a PublishSubject that carries at most one value and then
 * completes. A button press sends its action first; the dismissal that follows sends "Close",
 * which send drops because the subject has already completed. Subscribers must subscribe before
 * the user acts, because a PublishSubject replays nothing.
 */
package dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.drarato.R;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

/**
 * Shown after a job application went through the job seeker dashboard. actions() gives the
 * user's answer once: "UpdateResume", "BrowseMore", or "Close" when the dialog is dismissed
 * otherwise.
 */
public class ApplyViaDialog extends DialogFragment {

    /**
     * Belongs to this fragment instance; a recreated fragment gets a new subject with no
     * subscribers.
     */
    private final PublishSubject<String> actions = PublishSubject.create();

    public static ApplyViaDialog newInstance() {
        return new ApplyViaDialog();
    }

    public Observable<String> actions() {
        return actions;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setIcon(R.drawable.icon_check_36)
                .setTitle(R.string.apply_via_title)
                .setMessage(R.string.apply_via_text)
                .setPositiveButton(R.string.apply_via_browse_more, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        send("BrowseMore");
                    }
                })
                .setNeutralButton(R.string.apply_via_update_resume, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        send("UpdateResume");
                    }
                })
                .create();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        send("Close");
    }

    private void send(String action) {
        // hasComplete enforces the single answer: whichever call comes second, usually the one
        // from onDismiss, is ignored.
        if (!actions.hasComplete()) {
            actions.onNext(action);
            actions.onComplete();
        }
    }
}
