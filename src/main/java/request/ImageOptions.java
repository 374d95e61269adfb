package request;

import com.bumptech.glide.request.RequestOptions;

/**
 * Glide request options, with the app's defaults for photos and logos.
 */
public class ImageOptions extends RequestOptions {

    /** The whole image, scaled to fit its view (logos and job images are never cut). */
    public RequestOptions withDefaults() {
        return fitCenter();
    }
}
