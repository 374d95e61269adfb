/*
 * Holds an ad being posted or edited, filled through setters and compared field by field. Ad,
 * BuyNowOptions and Image each base equals and hashCode on all their fields. So two ads built from
 * the same form values are equal. Ad's equality also rests on how Property and ContactCard define
 * equals, since it compares them through Objects.equals and List.equals.
 */
package se.bratato.api.models.request;

import java.util.List;
import java.util.Objects;

import se.bratato.api.models.AdType;
import se.bratato.api.models.request.property.Property;

/**
 * An ad as posted or edited. Equal when every field is equal, so an unchanged form is detected.
 */
public class Ad {

    private AdType type;
    private Integer category;
    private Integer location;
    private List<Property> properties;
    private ContactCard contactCard;
    private BuyNowOptions buyNowOptions;
    private List<String> features;
    private String subShop;
    private List<Image> images;
    private List<Image> creatives;

    public void setType(AdType type) {
        this.type = type;
    }

    public void setCategory(Integer category) {
        this.category = category;
    }

    public void setLocation(Integer location) {
        this.location = location;
    }

    public void setProperties(List<Property> properties) {
        this.properties = properties;
    }

    public void setContactCard(ContactCard contactCard) {
        this.contactCard = contactCard;
    }

    public void setBuyNowOptions(BuyNowOptions buyNowOptions) {
        this.buyNowOptions = buyNowOptions;
    }

    public void setFeatures(List<String> features) {
        this.features = features;
    }

    public void setSubShop(String subShop) {
        this.subShop = subShop;
    }

    public void setImages(List<Image> images) {
        this.images = images;
    }

    public void setCreatives(List<Image> creatives) {
        this.creatives = creatives;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Ad)) return false;
        Ad ad = (Ad) o;
        // type is an enum, so == is enough. The rest use Objects.equals, where two nulls are
        // equal, so an unset field matches only another unset field. Lists compare element by
        // element in order, so the same images in another order make two ads unequal.
        return type == ad.type && Objects.equals(category, ad.category) && Objects.equals(location, ad.location)
                && Objects.equals(properties, ad.properties) && Objects.equals(contactCard, ad.contactCard)
                && Objects.equals(buyNowOptions, ad.buyNowOptions) && Objects.equals(features, ad.features)
                && Objects.equals(subShop, ad.subShop) && Objects.equals(images, ad.images)
                && Objects.equals(creatives, ad.creatives);
    }

    @Override
    public int hashCode() {
        // Hashes the same ten fields equals compares, so equal ads always get equal hashes, as
        // hash sets and maps need.
        return Objects.hash(type, category, location, properties, contactCard, buyNowOptions, features, subShop,
                images, creatives);
    }

    /**
     * Whether the ad is offered through buy now, and if so whether at a discount.
     */
    public static class BuyNowOptions {

        /**
         * Final and primitive: opting in or out is fixed at construction and is never null, while
         * the discount can be set later.
         */
        private final boolean optIn;
        /**
         * Boxed, so an unset discount stays null and is told apart from false.
         */
        private Boolean discounted;

        public BuyNowOptions(boolean optIn) {
            this.optIn = optIn;
        }

        public void setDiscounted(Boolean discounted) {
            this.discounted = discounted;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof BuyNowOptions)) return false;
            BuyNowOptions that = (BuyNowOptions) o;
            // optIn compares as a primitive. discounted uses Objects.equals, so null and false are
            // not equal: options (true, null) and (true, false) differ.
            return optIn == that.optIn && Objects.equals(discounted, that.discounted);
        }

        @Override
        public int hashCode() {
            return Objects.hash(optIn, discounted);
        }
    }

    /**
     * An uploaded image (POST /images) by id, with its size when known.
     */
    public static class Image {

        private String id;
        /**
         * Boxed, so an unknown size stays null rather than 0.
         */
        private Integer width;
        private Integer height;

        public void setId(String id) {
            this.id = id;
        }

        public void setWidth(Integer width) {
            this.width = width;
        }

        public void setHeight(Integer height) {
            this.height = height;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof Image)) return false;
            Image image = (Image) o;
            // An image with the same id but a different or missing size counts as different. For
            // example, id "a" with width 800 is not equal to id "a" with no width.
            return Objects.equals(id, image.id) && Objects.equals(width, image.width) && Objects.equals(height, image.height);
        }

        @Override
        public int hashCode() {
            return Objects.hash(id, width, height);
        }
    }
}
