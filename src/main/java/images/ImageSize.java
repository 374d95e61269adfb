package images;

/**
 * The image sizes the image server renders, in pixels.
 */
public enum ImageSize {
    LIST(320, 240),
    DETAILS(780, 585),
    GALLERY(1280, 960),
    BANNER(1200, 300),
    CREATIVE(780, 780);

    final int width;
    final int height;

    ImageSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
