package w8;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.drarato.R;

/**
 * Asks where a new picture comes from, the camera or the gallery. The choice goes to the hosting
 * activity, which is a DialogInterface.OnClickListener, as R.id.btn_take_photo or
 * R.id.btn_choose_from_gallery; the activity closes the dialog.
 */
public class PhotoPickerDialog extends DialogFragment {

    private static final String ARG_CREATIVE = "creative";
    private static final String ARG_LOGO = "logo";

    /**
     * For a photo of the ad, or for a creative of a job ad.
     */
    public static PhotoPickerDialog newInstance(boolean creative) {
        return newLogoInstance(creative, false);
    }

    /**
     * With logo, for a job ad's logo.
     */
    public static PhotoPickerDialog newLogoInstance(boolean creative, boolean logo) {
        final Bundle args = new Bundle();
        args.putBoolean(ARG_CREATIVE, creative);
        args.putBoolean(ARG_LOGO, logo);
        final PhotoPickerDialog dialog = new PhotoPickerDialog();
        dialog.setArguments(args);
        return dialog;
    }

    public boolean isCreative() {
        return requireArguments().getBoolean(ARG_CREATIVE);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final LinearLayout options = new LinearLayout(requireContext());
        options.setOrientation(LinearLayout.VERTICAL);
        options.addView(option(R.id.btn_take_photo, R.string.photo_picker_take_photo));
        options.addView(option(R.id.btn_choose_from_gallery, R.string.photo_picker_choose_from_gallery));
        final int title = requireArguments().getBoolean(ARG_LOGO) ? R.string.upload_upload_logo
                : isCreative() ? R.string.upload_upload_creative : R.string.upload_photo_add;
        return new AlertDialog.Builder(requireContext()).setTitle(title).setView(options).create();
    }

    private TextView option(int id, int text) {
        final TextView option = new TextView(requireContext());
        final int gap = getResources().getDimensionPixelSize(R.dimen.gap_16);
        option.setPadding(gap, gap, gap, gap);
        option.setId(id);
        option.setText(text);
        option.setOnClickListener(v -> ((DialogInterface.OnClickListener) requireActivity()).onClick(getDialog(), v.getId()));
        return option;
    }
}
