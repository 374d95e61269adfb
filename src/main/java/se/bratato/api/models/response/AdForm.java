/*
 * Read-only model of a posting form, filled from the response by deserialization; it has no
 * setters. Most optional flags are boxed Booleans read through accessors that turn a missing value
 * (null) into false. Nested objects whose mere presence switches a feature on, such as buyNow and
 * noExpiration, are tested with null checks. The field list and the enhancements describe which
 * inputs to show; the other members describe extra options and limits around them.
 */
package se.bratato.api.models.response;

import java.util.List;

/**
 * The server-driven form for posting or editing an ad in one category, location and ad type: its
 * fields ("form", AdFormField by type) and what the form offers around them (photos, buy now,
 * no-expiration, sub shops, terms, the member's ad limit).
 */
public class AdForm {

    /**
     * The JSON key is form; getFields exposes the list under a clearer name.
     */
    private List<AdFormField> form;
    private Enhancements enhancements;
    private Boolean bypassVerification;
    private Boolean termsAcceptanceRequired;
    private BuyNow buyNow;
    private NoExpiration noExpiration;
    private String categoryTooltip;
    private Subscription subscription;
    private Boolean dynamicTitle;
    private List<Item> subShops;

    public List<AdFormField> getFields() {
        return form;
    }

    public Enhancements getEnhancements() {
        return enhancements;
    }

    /**
     * The account may post phone numbers that are not verified.
     */
    public boolean hasBypassVerificationPermission() {
        // A null flag counts as no permission, so an absent field never allows unverified numbers.
        return bypassVerification != null && bypassVerification;
    }

    public boolean isTermsAcceptanceRequired() {
        return termsAcceptanceRequired != null && termsAcceptanceRequired;
    }

    /**
     * Buy now counts as offered whenever the object is present, even if all of its fields are
     * empty.
     */
    public boolean isBuyNow() {
        return buyNow != null;
    }

    public BuyNow getBuyNow() {
        return buyNow;
    }

    /**
     * An empty noExpiration object still switches the option on; its disabledFor list only narrows
     * it.
     */
    public boolean isNoExpiration() {
        return noExpiration != null;
    }

    public boolean hasNoExpirationDisabledForFields() {
        // Gives true only for a non-empty list. For example, a null or empty disabledFor gives
        // false here while isNoExpiration stays true.
        return noExpiration != null && noExpiration.disabledFor != null && !noExpiration.disabledFor.isEmpty();
    }

    /**
     * The field values for which no-expiration may not be chosen.
     */
    public List<DisabledFor> getNoExpirationAttributes() {
        // Null when the option is absent, and possibly null or empty even when it is present, so
        // callers check hasNoExpirationDisabledForFields first.
        return noExpiration == null ? null : noExpiration.disabledFor;
    }

    public boolean hasCategoryTooltip() {
        // An empty tooltip string counts the same as no tooltip.
        return categoryTooltip != null && !categoryTooltip.isEmpty();
    }

    public String getCategoryTooltip() {
        return categoryTooltip;
    }

    /**
     * The member's ad limit in the category; null for accounts without one.
     */
    public Subscription getSubscription() {
        return subscription;
    }

    /**
     * The title is built from the field values, so the form has no title heading.
     */
    public boolean hasDynamicTitle() {
        return dynamicTitle != null && dynamicTitle;
    }

    public boolean hasSubShops() {
        // A null list and an empty list both mean there are no sub shops.
        return subShops != null && !subShops.isEmpty();
    }

    public List<Item> getSubShops() {
        return subShops;
    }

    public static class Enhancements {

        private Boolean jobs;
        private Boolean properties;
        private Boolean images;
        private Boolean requireImages;
        /**
         * This is a primitive int, so a missing value reads as 0 rather than null; the same holds
         * for maxCreatives.
         */
        private int maxImages;
        private Boolean creatives;
        private Boolean requireCreatives;
        private int maxCreatives;

        public boolean isJobs() {
            return jobs != null && jobs;
        }

        public boolean isProperties() {
            return properties != null && properties;
        }

        public boolean hasImages() {
            return images != null && images;
        }

        public boolean requireImages() {
            return requireImages != null && requireImages;
        }

        public int getMaxImages() {
            return maxImages;
        }

        public boolean hasCreatives() {
            return creatives != null && creatives;
        }

        public boolean requireCreatives() {
            return requireCreatives != null && requireCreatives;
        }

        public int getMaxCreatives() {
            return maxCreatives;
        }
    }

    public static class BuyNow {

        private Boolean optInEligible;
        /**
         * The minimum price stays boxed, so null means no minimum was sent.
         */
        private Double minPrice;
        private String currency;
        private String translatedMinPrice;
        private OptIn optIn;

        /**
         * A missing eligibility flag counts as not eligible.
         */
        public boolean hasOptInEligible() {
            return optInEligible != null && optInEligible;
        }

        public Double getMinPrice() {
            return minPrice;
        }

        public String getCurrency() {
            return currency;
        }

        public String getTranslatedMinPrice() {
            return translatedMinPrice;
        }

        public OptIn getOptIn() {
            return optIn;
        }
    }

    public static class OptIn {

        private Boolean checkedByDefault;

        public boolean isCheckedByDefault() {
            // An absent optIn object or flag leaves the box unchecked; callers must null-check
            // getOptIn first.
            return checkedByDefault != null && checkedByDefault;
        }
    }

    public static class NoExpiration {

        private List<DisabledFor> disabledFor;
    }

    /**
     * A field and the values of it that rule out no-expiration.
     */
    public static class DisabledFor {

        private String fieldKey;
        private List<String> values;

        public String getFieldKey() {
            return fieldKey;
        }

        public List<String> getValues() {
            return values;
        }
    }

    public static class Subscription {

        /**
         * Both values are boxed and either may be null, so callers check them before comparing
         * count with limit.
         */
        private Integer count;
        private Integer limit;

        public Integer getCount() {
            return count;
        }

        public Integer getLimit() {
            return limit;
        }
    }

    public static class Item {

        private String key;
        private String label;

        public String getKey() {
            return key;
        }

        public String getLabel() {
            return label;
        }
    }
}
