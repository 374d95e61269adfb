/*
 * Three flow values that Gson reads and writes under the snake_case names in their annotations.
 */
package se.bratato.models;

import com.google.gson.annotations.SerializedName;

public enum ProductFlow {
    @SerializedName("post_edit")
    POST_EDIT,
    @SerializedName("my_ad_listing")
    MY_AD_LISTING,
    @SerializedName("promotion")
    PROMOTION,
}
