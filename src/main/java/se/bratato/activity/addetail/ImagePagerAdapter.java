/*
 * Shows an image list as a swipeable pager of fragments, one ImageFragment per id. Each fragment
 * gets its arguments in a Bundle: the base URI, the whole id list and its own position.
 * onCreateView uses the position to load the one image to show and to choose where a tap goes. On
 * AdDetailActivity a tap goes to that activity's openGallery with the position. Anywhere else a
 * tap starts GalleryActivity with an ImageGallery rebuilt from the same arguments.
 */
package se.bratato.activity.addetail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import i9.AppLocale;
import images.ImageSize;
import images.ImageUrlBuilder;
import se.bratato.api.models.response.Images;
import util.ImageGallery;

/**
 * Photos in a pager (an ad's, a project's). Tapping a photo opens the gallery at it; on the ad
 * screen through the screen's openGallery.
 */
public class ImagePagerAdapter extends FragmentStatePagerAdapter {

    private final ArrayList<String> imageIds;
    private final String baseUri;

    public ImagePagerAdapter(FragmentManager fragmentManager, Images images) {
        this(fragmentManager, images.getIds(), images.getBaseUri());
    }

    public ImagePagerAdapter(FragmentManager fragmentManager, List<String> imageIds, String baseUri) {
        // With this behaviour only the page on screen is resumed; neighbouring pages are created
        // but stay started.
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        // The list is copied into an ArrayList because the fragment Bundle takes only ArrayList
        // for string lists; later changes to the caller's list do not change getCount.
        this.imageIds = new ArrayList<>(imageIds);
        this.baseUri = baseUri;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // Each fragment gets the full list rather than its one id, so a tap can open the gallery
        // with every image, starting at this position.
        return ImageFragment.newInstance(baseUri, imageIds, position);
    }

    @Override
    public int getCount() {
        return imageIds.size();
    }

    public static class ImageFragment extends Fragment {

        /**
         * Everything the fragment needs is in its arguments, so the fragment manager can rebuild
         * it after a restore through the no-argument constructor.
         */
        static ImageFragment newInstance(String baseUri, ArrayList<String> imageIds, int position) {
            Bundle args = new Bundle();
            args.putString("baseUri", baseUri);
            args.putStringArrayList("imageIds", imageIds);
            args.putInt("position", position);
            ImageFragment fragment = new ImageFragment();
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            final Bundle args = requireArguments();
            ImageView imageView = new ImageView(requireContext());
            // CENTER_CROP fills the page and cuts off whichever edges overflow, unlike the
            // zoomable gallery pages.
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            if (!AppLocale.INSTANCE.isImageLoadingDisabled()) {
                Glide.with(this)
                        .load(ImageUrlBuilder.of(args.getString("baseUri"), args.getStringArrayList("imageIds").get(args.getInt("position"))).build(ImageSize.DETAILS))
                        .into(imageView);
            }
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The ad screen handles the gallery itself and needs only the position; other
                    // hosts get a new GalleryActivity built from the arguments.
                    if (getActivity() instanceof AdDetailActivity) {
                        ((AdDetailActivity) getActivity()).openGallery(args.getInt("position"));
                    } else {
                        startActivity(GalleryActivity.newIntent(requireContext(),
                                new ImageGallery(args.getStringArrayList("imageIds"), args.getString("baseUri")),
                                args.getInt("position")));
                    }
                }
            });
            return imageView;
        }
    }
}
