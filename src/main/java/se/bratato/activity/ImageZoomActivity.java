/*
 * Shows one image full-screen in a zoomable view, loading it at gallery size from a base URL and
 * an image id passed as intent extras. A progress view is shown while the bitmap loads and is
 * hidden when it arrives. When AppLocale reports image loading disabled, a data-saving view stands
 * in for the image until it is tapped, and only then is the same load started.
 */
package se.bratato.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.drarato.R;

import images.ImageSize;
import images.ImageUrlBuilder;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.Glide;
import i9.AppLocale;

import se.bratato.widget.TouchImageView;

public class ImageZoomActivity extends BaseActivity {

    /**
     * Extra keys written by createIntent and read back in onCreate; the screen depends on both
     * being set.
     */
    private static final String ARG_BASE_URL = "ImageZoomBaseURL";
    private static final String ARG_IMAGE_ID = "ImageZoomImageId";

    public static Intent createIntent(final Context context, final String baseURL, final String imageId) {
        final Intent intent = new Intent(context, ImageZoomActivity.class);
        intent.putExtra(ARG_BASE_URL, baseURL);
        intent.putExtra(ARG_IMAGE_ID, imageId);
        return intent;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_zoom);

        // Both values are read once here and captured by the load callbacks below.
        final String baseURL = getIntent().getStringExtra(ARG_BASE_URL);
        final String imageId = getIntent().getStringExtra(ARG_IMAGE_ID);

        final TouchImageView imageView = findViewById(R.id.image_zoom);
        final View progress = findViewById(R.id.zoom_image_progress);

        // with data saving on, the image loads only after a tap
        if (AppLocale.INSTANCE.isImageLoadingDisabled()) {
            // The spinner is hidden while waiting for the tap, because no load is running yet.
            progress.setVisibility(View.GONE);
            final View dataSavingView = findViewById(R.id.zoom_image_data_saving);
            dataSavingView.setVisibility(View.VISIBLE);
            dataSavingView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The data-saving view is swapped for the spinner before the request starts,
                    // so the user sees progress at once.
                    dataSavingView.setVisibility(View.GONE);
                    progress.setVisibility(View.VISIBLE);
                    Glide.with(ImageZoomActivity.this)
                            .asBitmap()
                            .load(ImageUrlBuilder.of(baseURL, imageId).size(ImageSize.GALLERY))
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                                    // The spinner is hidden only in onResourceReady, after the
                                    // bitmap is set.
                                    imageView.setImageBitmap(bitmap);
                                    progress.setVisibility(View.GONE);
                                }
                            });
                }
            });
        } else {
            // Without data saving, the load starts at once with Glide bound to this activity.
            Glide.with(this)
                    .asBitmap()
                    .load(ImageUrlBuilder.of(baseURL, imageId).size(ImageSize.GALLERY))
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                            imageView.setImageBitmap(bitmap);
                            progress.setVisibility(View.GONE);
                        }
                    });
        }
    }
}
