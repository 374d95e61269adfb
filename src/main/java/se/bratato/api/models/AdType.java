package se.bratato.api.models;

import com.google.gson.annotations.SerializedName;

/**
 * What an ad offers; the key is its API value.
 */
public enum AdType {
    @SerializedName("for_sale")
    FOR_SALE("for_sale"),
    @SerializedName("for_rent")
    FOR_RENT("for_rent"),
    @SerializedName("to_buy")
    TO_BUY("to_buy"),
    @SerializedName("to_rent")
    TO_RENT("to_rent");

    private final String key;

    AdType(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    /**
     * The type with this key, or null.
     */
    public static AdType getAdType(String key) {
        for (AdType type : values()) {
            if (type.key.equals(key)) {
                return type;
            }
        }
        return null;
    }
}
