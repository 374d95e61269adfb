package imageloading;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

import images.ImageUrlBuilder;

/**
 * Loads images with Glide; an ImageUrlBuilder is loaded from the address it builds:
 * ImageLoader.with(context).load(url).apply(options).into(imageView).
 */
public final class ImageLoader<T> {
    private final RequestManager glide;
    private final RequestBuilder<T> request;

    private ImageLoader(RequestManager glide, RequestBuilder<T> request) {
        this.glide = glide;
        this.request = request;
    }

    public static ImageLoader<Drawable> with(Context context) {
        RequestManager glide = Glide.with(context);
        return new ImageLoader<>(glide, glide.asDrawable());
    }

    public ImageLoader<Bitmap> asBitmap() {
        return new ImageLoader<>(glide, glide.asBitmap());
    }

    public RequestBuilder<T> load(Object model) {
        return request.load(model instanceof ImageUrlBuilder ? model.toString() : model);
    }
}
