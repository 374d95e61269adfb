/*
 * Lists the promotion kinds, each tied through @SerializedName to its JSON string, which getName
 * also returns.
 */
package se.bratato.api.models.response;

import com.google.gson.annotations.SerializedName;

public enum PromotionType {

    @SerializedName("urgent_bundle")
    URGENT_BUNDLE("urgent_bundle"),

    @SerializedName("top_ad")
    TOP_AD("top_ad"),

    @SerializedName("bump_up")
    BUMP_UP("bump_up"),

    @SerializedName("urgent_ad")
    URGENT_AD("urgent_ad"),

    @SerializedName("spotlight")
    SPOTLIGHT("spotlight");

    private final String mKind;

    PromotionType(String kind) {
        mKind = kind;
    }

    /**
     * Returns the wire string, for example "bump_up" for BUMP_UP, not the constant name.
     */
    public String getName() {
        return mKind;
    }
}
