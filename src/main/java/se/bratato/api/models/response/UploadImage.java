package se.bratato.api.models.response;

/**
 * Response of POST /images: the stored image's id and size.
 */
public class UploadImage {

    private Image image;

    public Image getImage() {
        return image;
    }

    public static class Image {

        private String id;
        private int width;
        private int height;

        public String getId() {
            return id;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }
}
