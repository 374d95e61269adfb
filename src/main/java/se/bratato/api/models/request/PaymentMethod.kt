/*
 * Gson serializes these as "online" or "cash-on-delivery".
 */
package se.bratato.api.models.request

import com.google.gson.annotations.SerializedName

enum class PaymentMethod {
    @SerializedName("online")
    ONLINE,

    @SerializedName("cash-on-delivery")
    COD,
}
