package se.bratato.api.models.response;

import com.drarato.R;

/**
 * How search results are laid out: a classic list or a gallery of large images. The API names
 * them by key in a category's "layouts" and "default_layout".
 */
public enum LayoutType {
    CLASSIC("classic", R.string.search_filters_layout_classic),
    GALLERY("gallery", R.string.search_filters_layout_gallery);

    private final String key;
    private final int labelResourceId;

    LayoutType(String key, int labelResourceId) {
        this.key = key;
        this.labelResourceId = labelResourceId;
    }

    public String getKey() {
        return key;
    }

    public int getLabelResourceId() {
        return labelResourceId;
    }
}
