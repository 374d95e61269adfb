/*
 * Holds the result of posting an ad: the ad itself, plus an optional subscription status, pick-up
 * code, payment URL, checkout API string, two shapes of checkout parameters and product offers.
 * The constructor sets only the ad and every other field is read through getters. The has* helpers
 * let callers choose a payment or pick-up path without their own null or blank checks. equals and
 * hashCode cover the same eight fields, so equal instances hash alike and can serve as map keys.
 */
package se.bratato.api.models.response;

import com.google.gson.annotations.SerializedName;

import se.bratato.api.models.request.PaymentCheckoutParams;

public class PostAd {

    private Ad ad;

    private Subscription subscription;

    private String pickUpCode;

    private String paymentUrl;

    private String checkoutApi;

    private CheckoutParamsV2 checkoutParamsV2;

    private PaymentCheckoutParams checkoutParams;

    private Products products;

    /**
     * On an instance built here, every field except ad is null, so all three has* checks report
     * false.
     */
    public PostAd(Ad ad) {
        this.ad = ad;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PostAd)) return false;
        PostAd postAd = (PostAd) o;
        // Each field is compared null-safely: two nulls match, but a null against a value does
        // not.
        if (ad != null ? !ad.equals(postAd.ad) : postAd.ad != null)
            return false;
        if (pickUpCode != null ? !pickUpCode.equals(postAd.pickUpCode) : postAd.pickUpCode != null)
            return false;
        if (subscription != null ? !subscription.equals(postAd.subscription) : postAd.subscription != null)
            return false;
        if (checkoutApi != null ? !checkoutApi.equals(postAd.checkoutApi) : postAd.checkoutApi != null)
            return false;
        if (paymentUrl != null ? !paymentUrl.equals(postAd.paymentUrl) : postAd.paymentUrl != null)
            return false;
        if (checkoutParamsV2 != null ? !checkoutParamsV2.equals(postAd.checkoutParamsV2) : postAd.checkoutParamsV2 != null)
            return false;
        if (checkoutParams != null ? !checkoutParams.equals(postAd.checkoutParams) : postAd.checkoutParams != null)
            return false;
        return products != null ? products.equals(postAd.products) : postAd.products == null;
    }

    public Ad getAd() {
        return ad;
    }

    public String getCheckoutApi() {
        return checkoutApi;
    }

    /**
     * Returns the checkoutParams field, while the V2 getter below returns checkoutParamsV2; the
     * two are separate fields.
     */
    public PaymentCheckoutParams getPaymentCheckoutParams() {
        return checkoutParams;
    }

    public CheckoutParamsV2 getPaymentCheckoutParamsV2() {
        return checkoutParamsV2;
    }

    public String getPaymentUrl() {
        return paymentUrl;
    }

    public String getPickUpCode() {
        return pickUpCode;
    }

    public Products getProducts() {
        return products;
    }

    public Subscription getSubscription() {
        return subscription;
    }

    /**
     * Blank counts as absent: "  " trims to "" and gives false, as does null.
     */
    public boolean hasCheckoutApi() {
        return checkoutApi != null && !checkoutApi.trim().isEmpty();
    }

    public boolean hasPaymentUrl() {
        return paymentUrl != null && !paymentUrl.trim().isEmpty();
    }

    /**
     * Unlike the two checks above, this one does not trim, so an empty pick-up code still counts
     * as present.
     */
    public boolean hasPickUpCode() {
        return pickUpCode != null;
    }

    @Override
    public int hashCode() {
        // Folds the same fields equals compares, using 0 for null and multiplying by 31 at each
        // step with int wrap-around; for example, with only ad set and hashing to h, the result is
        // h*31^7.
        int result = ad != null ? ad.hashCode() : 0;
        result = 31 * result + (pickUpCode != null ? pickUpCode.hashCode() : 0);
        result = 31 * result + (subscription != null ? subscription.hashCode() : 0);
        result = 31 * result + (checkoutApi != null ? checkoutApi.hashCode() : 0);
        result = 31 * result + (paymentUrl != null ? paymentUrl.hashCode() : 0);
        result = 31 * result + (checkoutParamsV2 != null ? checkoutParamsV2.hashCode() : 0);
        result = 31 * result + (checkoutParams != null ? checkoutParams.hashCode() : 0);
        return 31 * result + (products != null ? products.hashCode() : 0);
    }

    public enum Status {

        @SerializedName("under_limit")
        UNDER_LIMIT("under_limit"),

        @SerializedName("over_limit")
        OVER_LIMIT("over_limit"),

        @SerializedName("zero_limit")
        ZERO_LIMIT("zero_limit");

        private final String mLimit;

        Status(String limit) {
            mLimit = limit;
        }
    }

    /**
     * Wraps a single Status: equality compares the enum constants by reference, and the hash is 0
     * when status is null.
     */
    public static class Subscription {

        private Status status;

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof Subscription)) return false;

            Subscription that = (Subscription) o;

            return status == that.status;

        }

        public Status getStatus() {
            return status;
        }

        @Override
        public int hashCode() {
            return status != null ? status.hashCode() : 0;
        }
    }
}
