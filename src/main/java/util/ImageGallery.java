package util;

import java.util.ArrayList;
import java.util.List;

/**
 * The images of an ad or a project: their ids and the base address they are served under. It
 * travels as JSON to the gallery screen.
 */
public class ImageGallery {

    private final List<String> imageIds;
    private final String baseUri;

    public ImageGallery(List<String> imageIds, String baseUri) {
        this.imageIds = imageIds != null ? new ArrayList<>(imageIds) : new ArrayList<String>();
        this.baseUri = baseUri;
    }

    public List<String> getImageIds() {
        return imageIds;
    }

    public String getBaseUri() {
        return baseUri;
    }

    public boolean hasImages() {
        return !imageIds.isEmpty();
    }
}
