/*
 * Wraps an optional offer made of an id, a price and a shop, and exposes views of it that tolerate
 * a null offer: getAdPrice and getOfferId fall back to 0 and null when there is no offer, and
 * hasOfferShop tells whether getOfferShop can be reached. The nested Offer stays private, so only
 * OfferShop leaves the class. Equality and hashing on each level compare all fields through
 * Commons Lang builders, and the outer pair delegates to Offer's.
 */
package se.bratato.api.models.response;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class BuyNowOffer {
    private Offer offer;

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof BuyNowOffer)) {
            return false;
        }
        final BuyNowOffer o = (BuyNowOffer)obj;
        return new EqualsBuilder()
                .append(offer, o.offer)
                .isEquals();
    }

    /**
     * With no offer the price is 0; with an offer its Double price is unboxed, so a present offer
     * must carry a price.
     */
    public double getAdPrice() {
        return offer == null ? 0d : offer.getPrice();
    }

    public String getOfferId() {
        return offer == null ? null : offer.getId();
    }

    /**
     * Requires offer to be non-null; hasOfferShop checks that, and also that the shop and its id
     * exist.
     */
    public OfferShop getOfferShop() {
        return offer.shop;
    }

    /**
     * Returns false for a shop without an id, even though getOfferShop would still return that
     * shop.
     */
    public boolean hasOfferShop() {
        return offer != null
                && offer.shop != null
                && offer.shop.id != null;
    }

    @Override
    public int hashCode() {
        // With 17 as seed and 37 as multiplier, a null offer hashes to 17 × 37 + 0 = 629.
        return new HashCodeBuilder(17, 37)
                .append(offer)
                .toHashCode();
    }

    private static class Offer {
        private String id;
        private Double price;
        private OfferShop shop;

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Offer)) {
                return false;
            }
            final Offer o = (Offer)obj;

            return new EqualsBuilder()
                    .append(id, o.id)
                    .append(price, o.price)
                    .append(shop, o.shop)
                    .isEquals();
        }

        public String getId() {
            return id;
        }

        public Double getPrice() {
            return price;
        }

        @Override
        public int hashCode() {
            return new HashCodeBuilder(17, 37)
                    .append(id)
                    .append(price)
                    .append(shop)
                    .toHashCode();
        }
    }

    public static class OfferShop {
        private String name;
        private String id;
        private String slug;

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof OfferShop)) {
                return false;
            }
            final OfferShop o = (OfferShop)obj;

            return new EqualsBuilder()
                    .append(name, o.name)
                    .append(id, o.id)
                    .append(slug, o.slug)
                    .isEquals();
        }

        public String getName() {
            return name;
        }

        public String getSlug() {
            return slug;
        }

        @Override
        public int hashCode() {
            return new HashCodeBuilder(17, 37)
                    .append(name)
                    .append(id)
                    .append(slug)
                    .toHashCode();
        }
    }
}
