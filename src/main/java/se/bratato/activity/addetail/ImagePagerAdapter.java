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

import i9.AppLocale;
import images.ImageSize;
import images.ImageUrlBuilder;
import se.bratato.api.models.response.Images;

/**
 * The ad's photos in the detail screen's pager. Tapping a photo opens the gallery at it.
 */
public class ImagePagerAdapter extends FragmentStatePagerAdapter {

    private final Images images;

    public ImagePagerAdapter(FragmentManager fragmentManager, Images images) {
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.images = images;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return ImageFragment.newInstance(images.getBaseUri(), images.getIds().get(position), position);
    }

    @Override
    public int getCount() {
        return images.getIds().size();
    }

    public static class ImageFragment extends Fragment {

        static ImageFragment newInstance(String baseUri, String imageId, int position) {
            Bundle args = new Bundle();
            args.putString("baseUri", baseUri);
            args.putString("imageId", imageId);
            args.putInt("position", position);
            ImageFragment fragment = new ImageFragment();
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            final Bundle args = requireArguments();
            ImageView imageView = new ImageView(requireContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            if (!AppLocale.INSTANCE.isImageLoadingDisabled()) {
                Glide.with(this)
                        .load(ImageUrlBuilder.of(args.getString("baseUri"), args.getString("imageId")).build(ImageSize.DETAILS))
                        .into(imageView);
            }
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getActivity() instanceof AdDetailActivity) {
                        ((AdDetailActivity) getActivity()).openGallery(args.getInt("position"));
                    }
                }
            });
            return imageView;
        }
    }
}
