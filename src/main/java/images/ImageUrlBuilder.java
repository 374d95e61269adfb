package images;

/**
 * The address of an image at one size: {baseUri}/{id}/{width}/{height}/{cropped|fitted}.jpg,
 * with ?upscale=1 when scaled. Images are cropped to the size unless setCropped(false) or
 * forJob(true) (job images are logos, shown whole).
 */
public class ImageUrlBuilder {
    private final String baseUri;
    private final String id;
    private boolean cropped = true;
    private boolean job;
    private boolean scaled;
    private ImageSize size = ImageSize.LIST;

    private ImageUrlBuilder(String baseUri, String id) {
        this.baseUri = baseUri.endsWith("/") ? baseUri.substring(0, baseUri.length() - 1) : baseUri;
        this.id = id;
    }

    public static ImageUrlBuilder of(String baseUri, String id) {
        return new ImageUrlBuilder(baseUri, id);
    }

    public ImageUrlBuilder setCropped(boolean cropped) {
        this.cropped = cropped;
        return this;
    }

    public ImageUrlBuilder forJob(boolean job) {
        this.job = job;
        return this;
    }

    /** Lets the server enlarge an image smaller than the size. */
    public ImageUrlBuilder scaled(boolean scaled) {
        this.scaled = scaled;
        return this;
    }

    public ImageUrlBuilder size(ImageSize size) {
        this.size = size;
        return this;
    }

    public String build(ImageSize size) {
        return size(size).toString();
    }

    /** The address at the size last set (LIST if none). */
    @Override
    public String toString() {
        return baseUri + "/" + id + "/" + size.width + "/" + size.height + "/"
                + (cropped && !job ? "cropped" : "fitted") + ".jpg" + (scaled ? "?upscale=1" : "");
    }
}
