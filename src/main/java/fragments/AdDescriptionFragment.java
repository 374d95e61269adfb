/*
 * Builds a scrolling column in code: the passed text, then the image loaded from the stored URL.
 * newInstance packs the title, text and image URL into the arguments, and onCreateView reads them
 * back, so the content is rebuilt from the arguments whenever the view is recreated.
 */
package fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.drarato.R;

import i9.AppLocale;
import images.ImageUrlBuilder;

/**
 * The whole text of a job's role, laid over the ad screen under its own title, with the job's ad
 * image below it when there is one.
 */
public class AdDescriptionFragment extends Fragment {

    public static AdDescriptionFragment newInstance(String title, String text, ImageUrlBuilder creative) {
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("text", text);
        // A Bundle cannot hold the builder, so its string form is stored; null means no image.
        args.putString("creative", creative != null ? creative.toString() : null);
        AdDescriptionFragment fragment = new AdDescriptionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = requireArguments();
        // The title goes on the host activity's bar, not inside this view.
        requireActivity().setTitle(args.getString("title"));
        int gap = getResources().getDimensionPixelSize(R.dimen.gap_16);
        LinearLayout content = new LinearLayout(requireContext());
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(gap, gap, gap, gap);
        TextView textView = new TextView(requireContext());
        textView.setText(args.getString("text"));
        content.addView(textView);
        String creative = args.getString("creative");
        // The image is skipped both when there is none and when AppLocale reports image loading
        // disabled.
        if (creative != null && !AppLocale.INSTANCE.isImageLoadingDisabled()) {
            ImageView imageView = new ImageView(requireContext());
            // Keeps the image's aspect ratio when its width is fitted to the column.
            imageView.setAdjustViewBounds(true);
            imageView.setPadding(0, gap, 0, 0);
            content.addView(imageView);
            Glide.with(this).load(creative).into(imageView);
        }
        ScrollView scrollView = new ScrollView(requireContext());
        scrollView.addView(content);
        return scrollView;
    }
}
