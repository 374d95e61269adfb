/*
 * Models one ad from an API response, along with nested value types for money and discounts,
 * promotions, statistics, buy-now and listing-fee options, membership, rejection reasons, job
 * application data and account traits. Most members are plain getters. The derived ones cut the
 * free-text price amount into a currency prefix, a plain number and a trailing unit, using regex
 * splits on digit runs. Nullable Boolean fields are exposed through is/has methods that turn null
 * into false. Equality and hashing walk the fields, so two ads are equal only when every compared
 * nested value is equal too.
 */
package se.bratato.api.models.response;

import util.KeyboardHelper;

import com.google.gson.annotations.SerializedName;
import com.drarato.R;

import java.text.ParseException;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import se.bratato.api.models.AdType;
import se.bratato.api.models.Location;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Apart from mInTopAdList and mSpotlights, no field of this class has a setter or is written by
 * its own code. The other values arrive already filled in, and the getters hand back the stored
 * references.
 */
public class SimpleAd {
    private String id;
    private String slug;
    private AdType type;
    private Status status;
    /**
     * area and location are separate Location values and are compared independently in equals.
     */
    private Location area;
    private Location location;
    private Category category;
    private Promotions promotions;
    private String info;
    private DiscountInfo discountInfo;
    private List<String> details;
    private Images images;
    private List<PropertyItem> properties;
    private Features features;
    private Account account;
    private ContactCard contactCard;
    private SimpleShop shop;
    private SimpleSubShop subShop;
    private String title;
    private String url;
    /**
     * Source string for getCurrency, getPriceInNumber and getPriceUnit. Money.getAmount turns a
     * null amount into an empty string, so those parsers never see null from it.
     */
    private Money money;
    private String expires;
    private Rejection rejection;
    private Job job;
    private String itemCondition;
    /**
     * byAuthorizedDealer and byFeaturedMember stay null when absent; isByAuthorizedDealer and
     * isByFeaturedMember report null as false.
     */
    private Boolean byAuthorizedDealer;
    private Boolean byFeaturedMember;

    public AdType getType() {
        return type;
    }

    public String getId() {
        return id;
    }

    /**
     * Reports the flag set through setInTopAdList. It is false until that setter is called.
     */
    public boolean isInTopAdList() {
        return mInTopAdList;
    }

    /**
     * Returns this so the call can be chained onto a freshly obtained ad.
     */
    public SimpleAd setInTopAdList(boolean inTopAdList) {
        this.mInTopAdList = inTopAdList;
        return this;
    }

    /**
     * Held outside the response fields but included in equals and hashCode. Flipping it after the
     * ad is placed in a hash-based collection changes the ad's hash.
     */
    private boolean mInTopAdList;

    /**
     * Takes the text before the first run of digits, trimmed. For "Rs 1,500" the split yields ["Rs
     * ", ","] and the result is "Rs". For "1500" the only match covers the whole string, so Java
     * drops the empty pieces, the array is empty and the length guard returns "". For "1,500
     * /month" the first piece is "", so the result is also "".
     */
    public String getCurrency() {
        return money == null || money.getAmount() == null ? "" : money.getAmount().split
                ("[\\d]+")
                .length > 0 ? money.getAmount().split("[\\d]+")[0].trim() : "";
    }

    // Returns the last numeric fragment of the amount with grouping commas removed
    public String getPriceInNumber() {
        // Default when there is no money or no digit fragment. Callers get "0", never null or an
        // empty string.
        String price = "0";
        if (money != null && money.getAmount() != null) {
            // Splits on every run of characters other than digits and commas, so each piece is a
            // number written with grouping commas. Leading separators produce an empty first
            // piece, which the loop skips.
            final String[] split = money.getAmount().split("[^\\d,]+");
            // Each non-empty fragment overwrites price, so the last one wins. "Rs 1,500 - 2,000"
            // splits into ["", "1,500", "2,000"] and gives "2000".
            for (String fragment : split) {
                if (!StringUtils.isEmpty(fragment)) {
                    price = StringUtils.replace(fragment, ",", "");
                }
            }
        }
        return price;
    }

    /**
     * Takes the text after the last digit-and-comma run, trimmed, but only when the split has more
     * than one piece. "Rs 1,500 /month" splits into ["Rs ", " /month"] and gives "/month". "Rs
     * 1,500" splits into just ["Rs "] and gives "". "1,500 per day" splits into ["", " per day"]
     * and gives "per day".
     */
    public String getPriceUnit() {
        return money == null || money.getAmount() == null ? "" : money.getAmount().split("[\\d,]+").length > 1 ?
                money.getAmount().split("[\\d,]+")[money.getAmount().split("[\\d,]+").length - 1].trim() : "";
    }

    public Statistics getStatistics() {
        return statistics;
    }

    /**
     * True when a Statistics object exists and at least one of its counts is set. An object whose
     * views and leads are both null counts as no statistics.
     */
    public boolean hasStatistics() {
        return statistics != null && (statistics.leads != null || statistics.views != null);
    }

    /**
     * Declared after its accessors. Like the other response fields, it is included in equals and
     * hashCode.
     */
    private Statistics statistics;

    /**
     * View and lead counts; either may be null when the response omits it.
     */
    public static class Statistics {
        private Integer views;
        private Integer leads;

        public Integer getViews() {
            return views;
        }

        public Integer getLeads() {
            return leads;
        }

        /**
         * Compares both counts with null-aware equality, so two objects with both counts null are
         * equal.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof Statistics)) return false;

            Statistics that = (Statistics) o;

            if (views != null ? !views.equals(that.views) : that.views != null) return false;
            return leads != null ? leads.equals(that.leads) : that.leads == null;
        }

        @Override
        public int hashCode() {
            int result = views != null ? views.hashCode() : 0;
            result = 31 * result + (leads != null ? leads.hashCode() : 0);
            return result;
        }
    }

    public Promotions getPromotions() {
        return promotions;
    }

    /**
     * A non-static inner class, so each instance carries a reference to an enclosing SimpleAd. The
     * four nullable flags read as false when null.
     */
    public class Promotions {
        private Boolean bumpUp;
        private Boolean topAd;
        private Boolean urgentAd;
        private Boolean spotlight;

        public boolean isBumpUp() {
            return bumpUp != null && bumpUp;
        }

        public boolean isSpotlight() {
            return spotlight != null && spotlight;
        }

        public boolean isTopAd() {
            return topAd != null && topAd;
        }

        public boolean isUrgentAd() {
            return urgentAd != null && urgentAd;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof Promotions)) return false;

            Promotions that = (Promotions) o;

            if (bumpUp != null ? !bumpUp.equals(that.bumpUp) : that.bumpUp != null) return false;
            if (topAd != null ? !topAd.equals(that.topAd) : that.topAd != null) return false;
            if (urgentAd != null ? !urgentAd.equals(that.urgentAd) : that.urgentAd != null)
                return false;
            return spotlight != null ? spotlight.equals(that.spotlight) : that.spotlight == null;
        }

        /**
         * Hashes only bumpUp and topAd. equals also compares those two fields, so equal objects
         * still get equal hashes; urgentAd and spotlight only tell objects apart in equals.
         */
        @Override
        public int hashCode() {
            int result = bumpUp != null ? bumpUp.hashCode() : 0;
            result = 31 * result + (topAd != null ? topAd.hashCode() : 0);
            return result;
        }
    }

    /**
     * Listing fee as a numeric amount, a currency string and a ready-to-show translated amount.
     * All three take part in equals and hashCode.
     */
    public static class ListingFeeOptions {
        private Double amount;
        private String currency;
        private String translatedAmount;

        public Double getAmount() {
            return amount;
        }

        public String getCurrency() {
            return currency;
        }

        public String getTranslatedAmount() {
            return translatedAmount;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof ListingFeeOptions)) return false;

            ListingFeeOptions that = (ListingFeeOptions) o;

            if (amount != null ? !amount.equals(that.amount) : that.amount != null) return false;
            if (translatedAmount != null ? !translatedAmount.equals(that.translatedAmount) : that.translatedAmount != null)
                return false;
            return currency != null ? currency.equals(that.currency) : that.currency == null;
        }

        @Override
        public int hashCode() {
            int result = amount != null ? amount.hashCode() : 0;
            result = 31 * result + (translatedAmount != null ? translatedAmount.hashCode() : 0);
            result = 31 * result + (currency != null ? currency.hashCode() : 0);
            return result;
        }
    }

    public enum ServiceType {
        @SerializedName("leads_only") LEADS_ONLY("leads_only"),
        @SerializedName("leads_and_fulfillment") LEADS_AND_FULFILLMENT("leads_and_fulfillment");

        ServiceType(String key) {
        }
    }

    /**
     * Buy-now flags for the ad, all nullable Booleans, plus an optional service type.
     * SimpleAd.isDiscountedAd and SimpleAd.isFreeDelivery read through this object.
     */
    public static class BuyNowOptions {
        private Boolean eligible;
        private Boolean optIn;
        private Boolean freeDelivery;
        private Boolean discounted;
        private ServiceType serviceType;

        /**
         * Named as a getter but returns a primitive, with a null opt-in read as false.
         */
        public boolean getOptIn() {
            return optIn != null && optIn;
        }

        public boolean isFreeDelivery() {
            // The comparison with true unboxes the non-null Boolean, so a null freeDelivery yields
            // false rather than a NullPointerException.
            return freeDelivery != null && freeDelivery == true;
        }

        public boolean isDiscounted() {
            return discounted != null && discounted == true;
        }

        /**
         * Compares optIn, eligible, freeDelivery and discounted. serviceType is not compared, and
         * hashCode uses the same four fields, so the two stay consistent.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof BuyNowOptions)) return false;

            BuyNowOptions that = (BuyNowOptions) o;
            if (optIn != null ? !optIn.equals(that.optIn) : that.optIn != null) return false;
            if (eligible != null ? !eligible.equals(that.eligible) : that.eligible != null) return false;
            if (freeDelivery != null ? !freeDelivery.equals(that.freeDelivery) : that.freeDelivery != null) return false;
            return discounted != null ? discounted.equals(that.discounted) : that.discounted == null;
        }

        @Override
        public int hashCode() {
            int result = optIn != null ? optIn.hashCode() : 0;
            result = 31 * result + (eligible != null ? eligible.hashCode() : 0);
            result = 31 * result + (freeDelivery != null ? freeDelivery.hashCode() : 0);
            result = 31 * result + (discounted != null ? discounted.hashCode() : 0);
            return result;
        }

        public ServiceType getServiceType() {
            return serviceType;
        }
    }

    /**
     * Membership tiers, each with a lowercase key that getKey returns.
     */
    public enum Level {
        FREE("free"),
        PLUS("plus"),
        PREMIUM("premium");

        Level(String label) {
            this.mLabel = label;
        }

        private final String mLabel;

        public String getKey() {
            return mLabel;
        }
    }

    public static class MemberShipDetails {
        private Level level;
        private String paidMemberSince;

        public Level getLevel() {
            return level;
        }

        public String getPaidMemberSince() {
            return paidMemberSince;
        }

        /**
         * True whenever the date string is present, even if it is empty.
         */
        public boolean hasMemberSince() {
            return paidMemberSince != null;
        }

        /**
         * EqualsBuilder compares level by enum equality and paidMemberSince with null-aware String
         * equality.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof MemberShipDetails)) return false;
            MemberShipDetails that = (MemberShipDetails) o;
            return new EqualsBuilder()
                    .append(level, that.level)
                    .append(paidMemberSince, that.paidMemberSince)
                    .isEquals();
        }

        /**
         * HashCodeBuilder with seeds 17 and 37 over the same two fields that equals compares.
         */
        @Override
        public int hashCode() {
            return new HashCodeBuilder(17, 37)
                    .append(level)
                    .append(paidMemberSince)
                    .toHashCode();
        }
    }

    /**
     * Returns the list exactly as set. It is null until setSpotlights is called.
     */
    public List<SimpleAd> getSpotlights() {
        return mSpotlights;
    }

    public void setSpotlights(List<SimpleAd> mSpotlights) {
        this.mSpotlights = mSpotlights;
    }

    /**
     * Not compared in equals and not hashed, so two ads that differ only in their spotlight lists
     * are equal.
     */
    private List<SimpleAd> mSpotlights;

    /**
     * Lifecycle states of an ad; getKey returns the lowercase key given to each constant.
     */
    public enum Status {
        PUBLISHED("published"),
        PENDING("pending"),
        UNCONFIRMED("unconfirmed"),
        REJECTED("rejected"),
        DEACTIVATED("deactivated"),
        PENDING_PAYMENT("pending_payment"),
        /**
         * The catch-all state carries the key "un_known", with an underscore.
         */
        UN_KNOWN("un_known");

        private final String mKey;

        Status(String key) {
            mKey = key;
        }

        public String getKey() {
            return mKey;
        }
    }

    /**
     * Why an ad was rejected: a list of coded reasons plus free-text other and note fields.
     */
    public static class Rejection {
        private String other;
        private List<Reason> reasons;
        private String note;

        public String getNote() {
            return note;
        }

        public String getOther() {
            return other;
        }

        public List<Reason> getReasons() {
            return reasons;
        }

        /**
         * All three fields are compared with null-aware equality; hashCode combines them in the
         * order reasons, other, note.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof Rejection)) return false;

            Rejection rejection = (Rejection) o;

            if (note != null ? !note.equals(rejection.note) : rejection.note != null) return false;
            if (other != null ? !other.equals(rejection.other) : rejection.other != null)
                return false;
            if (reasons != null ? !reasons.equals(rejection.reasons) : rejection.reasons != null)
                return false;

            return true;
        }

        @Override
        public int hashCode() {
            int result = reasons != null ? reasons.hashCode() : 0;
            result = 31 * result + (other != null ? other.hashCode() : 0);
            result = 31 * result + (note != null ? note.hashCode() : 0);
            return result;
        }

        /**
         * Each reason pairs a lowercase key with two Android string resource ids, a title and a
         * body text, for showing the rejection to the user.
         */
        public enum Reason {
            INVALID_PHONE_NUMBER("invalid_phone_number", R.string.rejection_invalid_phone_number_title, R.string.rejection_invalid_phone_number_text),
            UNREALISTIC_OFFER("unrealistic_offer", R.string.rejection_unrealistic_offer_title, R.string.rejection_unrealistic_offer_text),
            WRONG_CATEGORY("wrong_category", R.string.rejection_wrong_category_title, R.string.rejection_wrong_category_text),
            MULTIPLE_AD_TYPES("multiple_ad_types", R.string.rejection_multiple_ad_types_title, R.string.rejection_multiple_ad_types_text),
            MULTIPLE_ITEMS("multiple_items", R.string.rejection_multiple_items_title, R.string.rejection_multiple_items_text),
            ILLEGAL("illegal", R.string.rejection_illegal_title, R.string.rejection_illegal_text),
            OUTSIDE_MARKET("outside_market", R.string.rejection_outside_market_title, R.string.rejection_outside_market_text),
            TOO_VAGUE("too_vague", R.string.rejection_too_vague_title, R.string.rejection_too_vague_text),
            WORK_FROM_HOME_JOB("work_from_home_job", R.string.rejection_work_from_home_job_title, R.string.rejection_work_from_home_job_text),
            MISSING_DETAILS("missing_details", R.string.rejection_missing_details_title, R.string.rejection_missing_details_text),
            MARKETING("marketing", R.string.rejection_marketing_title, R.string.rejection_marketing_text),
            OVER_LIMIT("over_limit", R.string.rejection_over_limit_title, R.string.rejection_over_limit_text),
            UNVERIFIED_ACCOUNT("unverified_account", R.string.rejection_unverified_account_title, R.string.rejection_unverified_account_text),
            /**
             * UNKNOWN, DUPLICATE and REPOST pass the same resource id as both title and text, so a
             * screen showing both displays the same string twice.
             */
            UNKNOWN("unknown", R.string.rejection_other_title, R.string.rejection_other_title),
            DUPLICATE("duplicate", R.string.rejection_duplicate, R.string.rejection_duplicate),
            REPOST("repost", R.string.rejection_repost, R.string.rejection_repost);

            private final String mKey;
            private final int mTitleResourceId;
            private final int mTextResourceId;

            Reason(String key, int titleResourceId, int textResourceId) {
                mKey = key;
                mTitleResourceId = titleResourceId;
                mTextResourceId = textResourceId;
            }

            public int getTextResourceId() {
                return mTextResourceId;
            }

            public int getTitleResourceId() {
                return mTitleResourceId;
            }

            public String getKey() {
                return mKey;
            }
        }
    }

    public Layouts getLayouts() {
        return layouts;
    }

    /**
     * Compared in equals and hashed like the other response fields.
     */
    private Layouts layouts;

    public BuyNowOptions getBuyNowOptions() {
        return buyNowOptions;
    }

    /**
     * listingFeeOptions, buyNowOptions and membershipDetails are nested objects that may be
     * absent. hasListingFeeOptions and hasBuyNowOptions test only for their presence.
     */
    private ListingFeeOptions listingFeeOptions;
    private BuyNowOptions buyNowOptions;
    private MemberShipDetails membershipDetails;
    /**
     * Nullable flag read through isByPayingMember.
     */
    private Boolean byPayingMember;

    /**
     * Declared with a boxed Boolean return type, but never returns null because a null field
     * yields false.
     */
    public Boolean isByFeaturedMember() {
        return byFeaturedMember != null && byFeaturedMember;
    }

    public ListingFeeOptions getListingFeeOptions() {
        return listingFeeOptions;
    }

    public boolean hasListingFeeOptions() {
        return listingFeeOptions != null;
    }

    /**
     * Guards the buy-now reads in isDiscountedAd and isFreeDelivery.
     */
    public boolean hasBuyNowOptions() {
        return buyNowOptions != null;
    }

    public String getDate() {
        return date;
    }

    public Status getStatus() {
        return status;
    }

    public Location getArea() {
        return area;
    }

    public Location getLocation() {
        return location;
    }

    public Category getCategory() {
        return category;
    }

    public String getInfo() {
        return info;
    }

    public DiscountInfo getDiscountInfo() {
        return discountInfo;
    }

    public List<String> getDetails() {
        return details;
    }

    public Images getImages() {
        return images;
    }

    /**
     * Presence check only; it says nothing about how many images the Images object holds.
     */
    public boolean hasImages() {
        return images != null;
    }

    public List<PropertyItem> getProperties() {
        return properties;
    }

    /**
     * Unlike hasImages, an empty list also counts as no properties.
     */
    public boolean hasProperties() {
        return properties != null && !properties.isEmpty();
    }

    public Features getFeatures() {
        return features;
    }

    public Account getAccount() {
        return account;
    }

    public ContactCard getContactCard() {
        return contactCard;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getSlug() {
        return slug;
    }

    public Money getMoney() {
        return money;
    }

    public String getExpires() {
        return expires;
    }

    /**
     * A key, label and value triple describing one ad attribute. The key may be null, and hasKey
     * reports that.
     */
    public static class PropertyItem {
        private String key;
        private String label;
        private String value;

        public String getKey() {
            return key;
        }

        public String getLabel() {
            return label;
        }

        public String getValue() {
            return value;
        }

        public boolean hasKey() {
            return key != null;
        }

        /**
         * All three strings are compared with null-aware equality; hashCode combines them in the
         * same order.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof PropertyItem)) return false;

            PropertyItem that = (PropertyItem) o;

            if (key != null ? !key.equals(that.key) : that.key != null) return false;
            if (label != null ? !label.equals(that.label) : that.label != null) return false;
            return value != null ? value.equals(that.value) : that.value == null;
        }

        @Override
        public int hashCode() {
            int result = key != null ? key.hashCode() : 0;
            result = 31 * result + (label != null ? label.hashCode() : 0);
            result = 31 * result + (value != null ? value.hashCode() : 0);
            return result;
        }
    }


    /**
     * The price block of an ad. The string getters return "" instead of null, while equals and
     * hashCode work on the raw, possibly null fields.
     */
    public static class Money {
        private String label;
        private String amount;
        private String negotiable;
        private DiscountInfo discounts;

        /**
         * Prints label, amount and negotiable only; the discounts object is left out of the text.
         */
        @Override
        public String toString() {
            return "Money{" +
                "label='" + label + '\'' +
                ", amount='" + amount + '\'' +
                ", negotiable='" + negotiable + '\'' +
                '}';
        }

        public String getAmount() {
            return StringUtils.defaultString(amount);
        }

        public String getLabel() {
            return StringUtils.defaultString(label);
        }

        public String getNegotiable() {
            return StringUtils.defaultString(negotiable);
        }

        /**
         * Call this before getDiscountAmount, getDiscountedPrice, getMRP or getDiscount, because
         * those methods read from discounts directly.
         */
        public boolean isDiscountAvailable() {
            return discounts != null;
        }

        public DiscountInfo getDiscounts() {
            return discounts;
        }

        /**
         * Returns the raw field from DiscountInfo rather than its defaulted getter, so the result
         * can be null.
         */
        public String getDiscountAmount() {
            return discounts.discountAmount;
        }

        /**
         * Also reads the raw price field, so it can return null where DiscountInfo.getPrice would
         * return "".
         */
        public String getDiscountedPrice() {
            return discounts.price;
        }

        public String getMRP() {
            return discounts.getMRP();
        }

        /**
         * The only discount accessor here that checks for null: with no discounts it returns 0.
         * Otherwise it calls the private DiscountInfo method, which an outer class can reach
         * because both are nested in SimpleAd.
         */
        public double getDiscountInNumber(){
            if (discounts == null)
                return 0;
            else
                return discounts.getDiscountInNumber();
        }

        public String getDiscount() {
            return discounts.getDiscount();
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof Money)) return false;

            Money money = (Money) o;

            if (label != null ? !label.equals(money.label) : money.label != null) return false;
            if (amount != null ? !amount.equals(money.amount) : money.amount != null) return false;
            if (negotiable != null ? !negotiable.equals(money.negotiable) : money.negotiable != null)
                return false;
            return discounts != null ? discounts.equals(money.discounts) : money.discounts == null;
        }

        @Override
        public int hashCode() {
            int result = label != null ? label.hashCode() : 0;
            result = 31 * result + (amount != null ? amount.hashCode() : 0);
            result = 31 * result + (negotiable != null ? negotiable.hashCode() : 0);
            result = 31 * result + (discounts != null ? discounts.hashCode() : 0);
            return result;
        }
    }


    /**
     * Discount details: MRP, discount text, discount amount and discounted price, all kept as
     * display strings. The public getters turn null into "".
     */
    public static class DiscountInfo {
        private String mrp;
        private String discount;
        private String discountAmount;
        private String price;

        public String getMRP() {
            return StringUtils.defaultString(mrp);
        }

        public String getDiscount() {
            return StringUtils.defaultString(discount);
        }

        public String getDiscountAmount() {
            return StringUtils.defaultString(discountAmount);
        }

        public String getPrice() {
            return StringUtils.defaultString(price);
        }

        /**
         * Extracts the first number from discountAmount. "Rs 300" splits into ["", "300"], the
         * empty piece is skipped, and "300" is parsed. An amount such as "1,250" first has its
         * comma removed and is parsed as 1250.
         */
        private double getDiscountInNumber() {
            // If any of mrp, price or discountAmount is null, the loop gets an empty array and the
            // method returns 0, even when discountAmount itself has digits.
            final String[] split = mrp == null || price == null || discountAmount == null ? new String[0] : discountAmount.split("[^\\d,]+");
            for (String fragment : split) {
                // Returns on the first non-empty fragment, unlike SimpleAd.getPriceInNumber, which
                // keeps the last one.
                if (!StringUtils.isEmpty(fragment)) {
                    try {
                        String price = StringUtils.replace(fragment, ",", "");
                        return KeyboardHelper.parseNumber(price);
                    } catch (ParseException e) {
                        // A fragment that KeyboardHelper.parseNumber rejects gives 0 rather than
                        // an exception, the same result as no discount at all.
                        return 0;
                    }
                }
            }
            return 0;
        }

        /**
         * All four strings are compared with null-aware equality; hashCode combines them in the
         * same order.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof DiscountInfo)) return false;

            DiscountInfo that = (DiscountInfo) o;

            if (mrp != null ? !mrp.equals(that.mrp) : that.mrp != null) return false;
            if (discount != null ? !discount.equals(that.discount) : that.discount != null)
                return false;
            if (discountAmount != null ? !discountAmount.equals(that.discountAmount) : that.discountAmount != null)
                return false;
            return price != null ? price.equals(that.price) : that.price == null;
        }

        @Override
        public int hashCode() {
            int result = mrp != null ? mrp.hashCode() : 0;
            result = 31 * result + (discount != null ? discount.hashCode() : 0);
            result = 31 * result + (discountAmount != null ? discountAmount.hashCode() : 0);
            result = 31 * result + (price != null ? price.hashCode() : 0);
            return result;
        }
    }

    /**
     * False when buy-now options are absent; otherwise it follows their discounted flag, with null
     * read as false.
     */
    public boolean isDiscountedAd() {
        return hasBuyNowOptions() && buyNowOptions.isDiscounted();
    }

    /**
     * Same pattern as isDiscountedAd, but for the freeDelivery flag.
     */
    public boolean isFreeDelivery() {
        return hasBuyNowOptions() && buyNowOptions.isFreeDelivery();
    }

    /**
     * Ad date as a raw string; no parsing is done in this class.
     */
    private String date;


    /**
     * Job-specific data: how to apply, a deadline string, the seeker attributes still missing, and
     * an integer version that defaults to 0 when absent.
     */
    public static class Job {
        private ApplyVia applyVia;
        private String deadline;
        private MissingJobSeekerAttributes missingJobSeekerAttributes;

        private int version;

        public ApplyVia getApplyVia() {
            return applyVia;
        }

        public String getDeadline() {
            return deadline;
        }

        public int getVersion() {
            return version;
        }

        public MissingJobSeekerAttributes getMissingJobSeekerAttributes() {
            return missingJobSeekerAttributes;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof Job)) return false;

            Job job = (Job) o;

            // version is a primitive, so it is compared with != and added directly into the hash.
            if (version != job.version) return false;
            if (applyVia != null ? !applyVia.equals(job.applyVia) : job.applyVia != null)
                return false;
            if (deadline != null ? !deadline.equals(job.deadline) : job.deadline != null)
                return false;
            return missingJobSeekerAttributes != null ?
                    missingJobSeekerAttributes.equals(job.missingJobSeekerAttributes) :
                    job.missingJobSeekerAttributes == null;
        }

        @Override
        public int hashCode() {
            int result = applyVia != null ? applyVia.hashCode() : 0;
            result = 31 * result + (deadline != null ? deadline.hashCode() : 0);
            result = 31 * result + (missingJobSeekerAttributes != null ?
                    missingJobSeekerAttributes.hashCode() :
                    0);
            result = 31 * result + version;
            return result;
        }

        /**
         * Application channels. email and dashboard are nullable flags, phoneNumber is a single
         * number, phoneNumbers is a list, and url is a link target string.
         */
        public static class ApplyVia {
            private Boolean email;
            private String phoneNumber;
            private List<String> phoneNumbers;
            private String url;
            private Boolean dashboard;

            public Boolean getEmail() {
                return email;
            }

            public String getPhoneNumber() {
                return phoneNumber;
            }

            public List<String> getPhoneNumbers() {
                return phoneNumbers;
            }

            /**
             * An empty list counts as no phone numbers, the same rule hasProperties uses.
             */
            public boolean hasPhoneNumbers() {
                return phoneNumbers != null && !phoneNumbers.isEmpty();
            }

            public String getUrl() {
                return url;
            }

            /**
             * Returns a primitive with null read as false, while getEmail returns the raw Boolean,
             * which may be null.
             */
            public boolean getDashboard() {
                return dashboard != null && dashboard;
            }

            /**
             * True when either the dashboard flag or the email flag is set, each with null read as
             * false.
             */
            public boolean hasDashboardEmail() {
                return (dashboard != null && dashboard) || (email != null && email);
            }

            /**
             * EqualsBuilder compares all five fields, with the phone list compared element by
             * element through List.equals.
             */
            @Override
            public boolean equals(Object o) {
                if (this == o) return true;
                if (!(o instanceof ApplyVia)) return false;

                ApplyVia apply = (ApplyVia) o;
                return new EqualsBuilder()
                        .append(email, apply.email)
                        .append(phoneNumber, apply.phoneNumber)
                        .append(phoneNumbers, apply.phoneNumbers)
                        .append(url, apply.url)
                        .append(dashboard, apply.dashboard)
                        .isEquals();
            }

            @Override
            public int hashCode() {
                return new HashCodeBuilder(17, 37)
                        .append(email)
                        .append(phoneNumber)
                        .append(phoneNumbers)
                        .append(url)
                        .append(dashboard)
                        .toHashCode();
            }
        }

        /**
         * Sections of job-seeker profile data still to be filled in, plus whether a resume is
         * required.
         */
        public static class MissingJobSeekerAttributes {
            private List<MissingJobSeekerAttributesSection> sections;
            private Boolean mandateResume;

            /**
             * Empties the sections list in place rather than replacing it, so any list already
             * obtained from getSections also becomes empty. A null list stays null. Because equals
             * and hashCode read these fields, clearing changes both.
             */
            public void clear() {
                if (sections != null) {
                    sections.clear();
                }
                // Resets to null rather than false, so getMandateResume returns null afterwards.
                mandateResume = null;
            }

            public List<MissingJobSeekerAttributesSection> getSections() {
                return sections;
            }

            public Boolean getMandateResume() {
                return mandateResume;
            }

            @Override
            public boolean equals(Object o) {
                if (this == o) return true;
                if (!(o instanceof MissingJobSeekerAttributes)) return false;

                MissingJobSeekerAttributes that = (MissingJobSeekerAttributes) o;

                if (sections != null ? !sections.equals(that.sections) : that.sections != null)
                    return false;
                return mandateResume != null ?
                        mandateResume.equals(that.mandateResume) :
                        that.mandateResume == null;
            }

            @Override
            public int hashCode() {
                int result = sections != null ? sections.hashCode() : 0;
                result = 31 * result + (mandateResume != null ? mandateResume.hashCode() : 0);
                return result;
            }
        }

        /**
         * One named section and the attribute names missing from it.
         */
        public static class MissingJobSeekerAttributesSection {
            private String section;
            private List<String> attributes;

            public String getSection() {
                return section;
            }

            public List<String> getAttributes() {
                return attributes;
            }

            /**
             * Null-aware comparison of the section name and of the attribute list, element by
             * element.
             */
            @Override
            public boolean equals(Object o) {
                if (this == o) return true;
                if (!(o instanceof MissingJobSeekerAttributesSection)) return false;

                MissingJobSeekerAttributesSection that = (MissingJobSeekerAttributesSection) o;

                if (section != null ? !section.equals(that.section) : that.section != null)
                    return false;
                return attributes != null ?
                        attributes.equals(that.attributes) :
                        that.attributes == null;
            }

            @Override
            public int hashCode() {
                int result = section != null ? section.hashCode() : 0;
                result = 31 * result + (attributes != null ? attributes.hashCode() : 0);
                return result;
            }
        }
    }

    /**
     * Decides job status only by whether a job object is present, not by the ad type.
     */
    public boolean isJob() {
        return job != null;
    }

    public Job getJob() {
        return job;
    }

    public Rejection getRejection() {
        return rejection;
    }

    public boolean isByAuthorizedDealer() {
        return byAuthorizedDealer != null && byAuthorizedDealer;
    }

    public String getItemCondition() {
        return itemCondition;
    }

    /**
     * Walks account, then traits, then the verified flag; a missing link at any step yields false.
     */
    public boolean isVerified() {
        return account != null && account.getTraits() != null && account.getTraits().isVerified();
    }

    /**
     * The account behind the ad: an id and a Traits object with verified and member flags.
     */
    public static class Account {
        private Traits traits;
        private String id;

        public Traits getTraits() {
            return traits;
        }

        public String getId() {
            return id;
        }

        /**
         * Compares id and traits; Traits.equals in turn compares both of its flags.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof Account)) return false;

            Account account = (Account) o;

            if (id != null ? !id.equals(account.id) : account.id != null) return false;
            return traits != null ? traits.equals(account.traits) : account.traits == null;

        }

        @Override
        public int hashCode() {
            int result = id != null ? id.hashCode() : 0;
            result = 31 * result + (traits != null ? traits.hashCode() : 0);
            return result;
        }

        /**
         * Nullable verified and member flags; their is methods read null as false.
         */
        public static class Traits {
            private Boolean verified;
            private Boolean member;

            public boolean isVerified() {
                return verified != null && verified;
            }

            public boolean isMember() {
                return member != null && member;
            }

            @Override
            public boolean equals(Object o) {
                if (this == o) return true;
                if (!(o instanceof Traits)) return false;
                Traits traits = (Traits) o;
                if (member != null ? !member.equals(traits.member) : traits.member != null)
                    return false;
                return verified != null ? verified.equals(traits.verified) : traits.verified == null;

            }

            @Override
            public int hashCode() {
                int result = member != null ? member.hashCode() : 0;
                result = 31 * result + (verified != null ? verified.hashCode() : 0);
                return result;
            }
        }
    }

    /**
     * Boxed return type, but never null because a null flag yields false.
     */
    public Boolean isByPayingMember() {
        return byPayingMember != null && byPayingMember;
    }

    public MemberShipDetails getMembershipDetails() {
        return membershipDetails;
    }

    /**
     * EqualsBuilder checks mInTopAdList first, then every response field including creatives.
     * mSpotlights is not compared, and neither is ListingFeeOptions' enclosing ad in any way.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SimpleAd)) return false;

        SimpleAd ad = (SimpleAd) o;

        return new EqualsBuilder()
                .append(mInTopAdList, ad.mInTopAdList)
                .append(id, ad.id)
                .append(slug, ad.slug)
                .append(type, ad.type)
                .append(status, ad.status)
                .append(area, ad.area)
                .append(location, ad.location)
                .append(category, ad.category)
                .append(promotions, ad.promotions)
                .append(info, ad.info)
                .append(discountInfo, ad.discountInfo)
                .append(details, ad.details)
                .append(images, ad.images)
                .append(account, ad.account)
                .append(contactCard, ad.contactCard)
                .append(shop, ad.shop)
                .append(subShop, ad.subShop)
                .append(title, ad.title)
                .append(url, ad.url)
                .append(money, ad.money)
                .append(date, ad.date)
                .append(expires, ad.expires)
                .append(rejection, ad.rejection)
                .append(job, ad.job)
                .append(features, ad.features)
                .append(buyNowOptions, ad.buyNowOptions)
                .append(listingFeeOptions, ad.listingFeeOptions)
                .append(byPayingMember, ad.byPayingMember)
                .append(membershipDetails, ad.membershipDetails)
                .append(layouts, ad.layouts)
                .append(statistics, ad.statistics)
                .append(properties, ad.properties)
                .append(itemCondition, ad.itemCondition)
                .append(byAuthorizedDealer, ad.byAuthorizedDealer)
                .append(byFeaturedMember, ad.byFeaturedMember)
                .append(creatives, ad.creatives)
                .isEquals();
    }

    /**
     * Hashes the same fields equals compares, so equal ads get equal hashes. Field order changes
     * the value but not that contract.
     */
    @Override
    public int hashCode() {
        return new HashCodeBuilder(17, 37)
                .append(id)
                .append(slug)
                .append(type)
                .append(status)
                .append(area)
                .append(location)
                .append(category)
                .append(promotions)
                .append(info)
                .append(discountInfo)
                .append(details)
                .append(images)
                .append(account)
                .append(contactCard)
                .append(shop)
                .append(subShop)
                .append(title)
                .append(url)
                .append(money)
                .append(date)
                .append(expires)
                .append(rejection)
                .append(job)
                .append(features)
                .append(buyNowOptions)
                .append(listingFeeOptions)
                .append(byPayingMember)
                .append(membershipDetails)
                .append(layouts)
                .append(statistics)
                .append(properties)
                .append(itemCondition)
                .append(byAuthorizedDealer)
                .append(byFeaturedMember)
                .append(creatives)
                .append(mInTopAdList)
                .toHashCode();
    }

    /**
     * Delegates to features with no null check, so it needs an ad whose features field was filled.
     */
    public boolean isNoExpiration() {
        return features.isNoExpiration();
    }

    public SimpleShop getShop() {
        return shop;
    }

    public SimpleSubShop getSubShop() {
        return subShop;
    }

    /**
     * hasShop and hasSubShop only test for presence; the shop and sub-shop objects are returned as
     * stored.
     */
    public boolean hasShop() {
        return shop != null;
    }

    public boolean hasSubShop() {
        return subShop != null;
    }

    /**
     * A second Images field, separate from images. It takes part in equals and hashCode and is
     * tested by hasCreatives.
     */
    private Images creatives;

    /**
     * True only when creatives exists and its id list is non-empty; an Images object with no ids
     * counts as no creatives.
     */
    public boolean hasCreatives() {
        return creatives != null && !creatives.getIds().isEmpty();
    }

    public Images getCreatives() {
        return creatives;
    }

}
