/*
 * Holds five optional feature flags as Boolean. The accessors turn a missing flag into false, but
 * equals and hashCode still tell null apart from false, so two objects that report the same flags
 * can be unequal.
 */
package se.bratato.api.models.response;

public class Features {
    private Boolean buyNow;
    private Boolean longDistanceDelivery;
    private Boolean noExpiration;
    private Boolean leadGeneration;
    private Boolean listingFee;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Features)) {
            return false;
        }
        Features features = (Features) o;

        // Fields are compared in the same order that hashCode folds them, and each check treats
        // two nulls as equal.
        if (buyNow != null ? !buyNow.equals(features.buyNow) : features.buyNow != null) {
            return false;
        }
        if (listingFee != null ? !listingFee.equals(features.listingFee) : features.listingFee != null) {
            return false;
        }
        if (leadGeneration != null ? !leadGeneration.equals(features.leadGeneration) : features.leadGeneration != null) {
            return false;
        }
        if (longDistanceDelivery != null
            ? !longDistanceDelivery.equals(features.longDistanceDelivery)
            : features.longDistanceDelivery != null) {
            return false;
        }
        return noExpiration != null ? noExpiration.equals(features.noExpiration) : features.noExpiration == null;
    }

    public boolean getLongDistanceDelivery() {
        return longDistanceDelivery != null && longDistanceDelivery;
    }

    @Override
    public int hashCode() {
        // With only buyNow set to true, Boolean.TRUE's hash of 1231 is multiplied by 31 four
        // times, giving 1231 × 923521 = 1136854351.
        int result = buyNow != null ? buyNow.hashCode() : 0;
        result = 31 * result + (listingFee != null ? listingFee.hashCode() : 0);
        result = 31 * result + (leadGeneration != null ? leadGeneration.hashCode() : 0);
        result = 31 * result + (longDistanceDelivery != null ? longDistanceDelivery.hashCode() : 0);
        result = 31 * result + (noExpiration != null ? noExpiration.hashCode() : 0);
        return result;
    }

    public boolean isBuyNow() {
        return buyNow != null && buyNow;
    }

    /**
     * The boxed return is never null here, since the expression is a primitive boolean in which
     * null collapses to false.
     */
    public Boolean isLeadGeneration() {
        return leadGeneration != null && leadGeneration;
    }

    public Boolean isListingFee() {
        return listingFee != null && listingFee;
    }

    public Boolean isNoExpiration() {
        return noExpiration != null && noExpiration;
    }
}
