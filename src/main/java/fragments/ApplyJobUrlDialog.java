/*
 * Confirms before leaving the app for an outside job application. The dialog is titled with the
 * passed title, and its message has the URL put into the string's url placeholder. Apply opens the
 * URL with ACTION_VIEW, while Cancel only closes.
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

import localization.LocalizedText;

/**
 * For a job taking applications on the employer's own site: names the site and opens it.
 */
public class ApplyJobUrlDialog extends DialogFragment {

    public static ApplyJobUrlDialog newInstance(String title, String url) {
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("url", url);
        ApplyJobUrlDialog dialog = new ApplyJobUrlDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Read once and captured by the click listener below.
        final String url = requireArguments().getString("url");
        return new AlertDialog.Builder(requireContext())
                .setTitle(requireArguments().getString("title"))
                .setMessage(LocalizedText.format(R.string.apply_job_url_text, "url", url))
                .setPositiveButton(R.string.menu_apply, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A URL not starting with http gets an https scheme in front, so a bare
                        // host still opens as a web address; anything starting with http is left
                        // as it is.
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse(url.startsWith("http") ? url : "https://" + url)));
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }
}
