package adimage;

/**
 * What a slot of the photo row holds: the placeholder that adds a photo, or a photo.
 */
public enum AdImageType {
    HOLDER,
    IMAGE
}
