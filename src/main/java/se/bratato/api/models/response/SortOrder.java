/*
 * Defines the two sort directions, named "asc" and "desc" in JSON.
 */
package se.bratato.api.models.response;

import com.google.gson.annotations.SerializedName;

public enum SortOrder {
    @SerializedName("asc")
    ASC,
    @SerializedName("desc")
    DESC
}
