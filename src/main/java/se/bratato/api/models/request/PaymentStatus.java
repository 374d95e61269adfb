package se.bratato.api.models.request;

import com.google.gson.annotations.SerializedName;

/**
 * State of a payment as the app reports it to the API and passes it between screens; the name is
 * what tracking appends ("ListingPaymentSuccess").
 */
public enum PaymentStatus {
    @SerializedName("initiated")
    INITIATED("Initiated"),
    @SerializedName("success")
    SUCCESS("Success"),
    @SerializedName("failure")
    FAILURE("Failure"),
    @SerializedName("cancel")
    CANCEL("Cancel");

    private final String name;

    PaymentStatus(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
