/*
 * Mutable request body filled in through one setter per field; any field that is never set stays
 * null.
 */
package se.bratato.api.models.request;

import com.google.gson.annotations.SerializedName;

/**
 * Body of POST /leads/create: a request for quotes (e.g. insurance) about an ad.
 */
public class PostLead {

    public enum LeadType {
        /**
         * Gson writes this constant as the lowercase name in the annotation, not as the Java
         * constant name INSURANCE.
         */
        @SerializedName("insurance")
        INSURANCE
    }

    private String phoneNumber;
    private String adId;
    private String categoryId;
    private LeadType leadType;
    private String accountId;

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setLeadType(LeadType leadType) {
        this.leadType = leadType;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }
}
