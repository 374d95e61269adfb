package se.bratato.models;

/**
 * A picture of an ad being posted or edited: a local picture (content URI or file path) until it
 * is uploaded, then also the server image's id and size. A creative is one of the extra pictures
 * a job ad shows besides its logo.
 */
public class AdImage {

    private final String uri;
    private String id;
    private int width;
    private int height;
    private boolean creativeImage;

    public AdImage(String uri) {
        this.uri = uri;
    }

    /**
     * An image the ad already has on the server, shown from its address.
     */
    public AdImage(String uri, String id) {
        this.uri = uri;
        this.id = id;
    }

    public AdImage setCreativeImage() {
        creativeImage = true;
        return this;
    }

    public boolean isCreativeImage() {
        return creativeImage;
    }

    public String getUri() {
        return uri;
    }

    /**
     * The server image's id; null until uploaded.
     */
    public String getId() {
        return id;
    }

    public boolean isUploaded() {
        return id != null;
    }

    /**
     * Width and height are 0 when the server did not tell them.
     */
    public void setUploaded(String id, int width, int height) {
        this.id = id;
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
