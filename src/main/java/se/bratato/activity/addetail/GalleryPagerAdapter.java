/*
 * Builds the pages of the full-screen image gallery. The gallery's image ids go to
 * ListPagerAdapter as its list, and createView turns each id into a TouchImageView that fills the
 * page. Glide loads the uncropped gallery-size image from the gallery's base URI into that view.
 * When AppLocale reports image loading disabled, the view is returned with nothing loaded.
 */
package se.bratato.activity.addetail;

import adapter.ListPagerAdapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;

import i9.AppLocale;
import images.ImageSize;
import images.ImageUrlBuilder;
import se.bratato.widget.TouchImageView;
import util.ImageGallery;

/**
 * One zoomable full-size image per page of the gallery. With data saving on, the pages stay empty.
 */
public class GalleryPagerAdapter extends ListPagerAdapter<String> {

    private final Context context;
    private final String baseUri;

    public GalleryPagerAdapter(Context context, ImageGallery gallery) {
        super(gallery.getImageIds());
        this.context = context;
        this.baseUri = gallery.getBaseUri();
    }

    @Override
    protected View createView(ViewGroup container, String imageId, int position) {
        TouchImageView imageView = new TouchImageView(context, null);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // The setting is read each time a page is created, so a change applies to pages built
        // after it.
        if (!AppLocale.INSTANCE.isImageLoadingDisabled()) {
            Glide.with(context)
                    .load(ImageUrlBuilder.of(baseUri, imageId).setCropped(false).build(ImageSize.GALLERY))
                    .into(imageView);
        }
        return imageView;
    }
}
