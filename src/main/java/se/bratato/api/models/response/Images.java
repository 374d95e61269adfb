package se.bratato.api.models.response;

import java.util.List;

/**
 * An ad's images: their ids, and the base URI that ImageUrlBuilder joins an id and size to.
 */
public class Images {

    private String baseUri;
    private List<String> ids;

    public String getBaseUri() {
        return baseUri;
    }

    public List<String> getIds() {
        return ids;
    }

    /**
     * The first image's id, or null when there is none.
     */
    public String getFirstId() {
        return ids == null || ids.isEmpty() ? null : ids.get(0);
    }

    public int size() {
        return ids == null ? 0 : ids.size();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Images)) return false;
        Images images = (Images) o;
        if (baseUri != null ? !baseUri.equals(images.baseUri) : images.baseUri != null) return false;
        return ids != null ? ids.equals(images.ids) : images.ids == null;
    }

    @Override
    public int hashCode() {
        return 31 * (baseUri != null ? baseUri.hashCode() : 0) + (ids != null ? ids.hashCode() : 0);
    }
}
