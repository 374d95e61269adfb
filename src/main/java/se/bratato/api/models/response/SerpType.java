package se.bratato.api.models.response;

import com.google.gson.annotations.SerializedName;

/**
 * How a category's search results are listed: ads, or sub-shops (e.g. property projects).
 */
public enum SerpType {
    @SerializedName("default")
    DEFAULT,
    @SerializedName("sub_shop")
    SUB_SHOP
}
