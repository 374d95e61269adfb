package se.bratato.api.models.request;

import com.google.gson.annotations.SerializedName;

/**
 * A report about an ad: the reason, the reporter's email and a message.
 */
public class Report {

    public enum Reason {
        @SerializedName("fraud")
        FRAUD("fraud"),
        @SerializedName("duplicate")
        DUPLICATE("duplicate"),
        @SerializedName("spam")
        SPAM("spam"),
        @SerializedName("wrong_category")
        WRONG_CATEGORY("wrong_category"),
        @SerializedName("offensive")
        OFFENSIVE("offensive"),
        @SerializedName("other")
        OTHER("other");

        private final String key;

        Reason(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }
    }

    private final Reason reason;
    private final String email;
    private final String message;

    public Report(Reason reason, String email, String message) {
        this.reason = reason;
        this.email = email;
        this.message = message;
    }
}
