/*
 * Builds a two-button AlertDialog and passes each button press to the ConsentCallback given
 * through setCallback. The callback is a plain field, not stored in the arguments, so after the
 * fragment is recreated it is null until set again, and button presses then only close the dialog.
 */
package dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.drarato.R;

/**
 * Shown when location detection finds the device's location turned off: "Not now" or "Open
 * settings", each reported to the callback.
 */
public class LocationConsentDialog extends DialogFragment {

    public interface ConsentCallback {
        void onNotNow();

        void onOpenSettings();
    }

    private ConsentCallback callback;

    public void setCallback(ConsentCallback callback) {
        this.callback = callback;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.location_consent_title)
                .setMessage(R.string.location_consent_message)
                .setNegativeButton(R.string.location_consent_not_now, (dialog, which) -> {
                    // The null check lets the dialog be shown without a callback; the press then
                    // only closes it.
                    if (callback != null) {
                        callback.onNotNow();
                    }
                })
                .setPositiveButton(R.string.location_consent_open_settings, (dialog, which) -> {
                    if (callback != null) {
                        callback.onOpenSettings();
                    }
                })
                .create();
    }
}
