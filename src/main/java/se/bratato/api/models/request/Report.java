/*
 * Payload for reporting an ad: a reason chosen from a fixed set, plus the reporter's email and a
 * free-text message. Each Reason pairs the value sent to the server with a string resource used as
 * its label in the form.
 */
package se.bratato.api.models.request;

import com.drarato.R;
import com.google.gson.annotations.SerializedName;

/**
 * A report about an ad: the reason, the reporter's email and a message.
 */
public class Report {

    public enum Reason {
        /**
         * The annotation and the key argument hold the same text. Gson serializes the annotation's
         * text while getKey returns the field's, so changing one without the other makes the two
         * disagree.
         */
        @SerializedName("fraud")
        FRAUD("fraud", R.string.report_reason_fraud),
        @SerializedName("duplicate")
        DUPLICATE("duplicate", R.string.report_reason_duplicate),
        @SerializedName("spam")
        SPAM("spam", R.string.report_reason_spam),
        @SerializedName("wrong_category")
        WRONG_CATEGORY("wrong_category", R.string.report_reason_wrong_category),
        @SerializedName("offensive")
        OFFENSIVE("offensive", R.string.report_reason_offensive),
        @SerializedName("other")
        OTHER("other", R.string.report_reason_other);

        private final String key;
        /**
         * This is an Android string resource id, not text; it must be resolved through a Context
         * before it is shown.
         */
        private final int stringId;

        Reason(String key, int stringId) {
            this.key = key;
            this.stringId = stringId;
        }

        public String getKey() {
            return key;
        }

        /** The reason's label for the report form. */
        public int getStringId() {
            return stringId;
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
