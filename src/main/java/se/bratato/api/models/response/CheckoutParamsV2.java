/*
 * Holds a slug and a list of processors, each a key plus a ProcessorType. getOnlineProcessor and
 * getVoucherProcessor scan that list for the first processor of the wanted type, and equality and
 * hashing cover both fields through Commons Lang builders. ProcessorType ties each constant to its
 * JSON string with Gson's SerializedName.
 */
package se.bratato.api.models.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class CheckoutParamsV2 {

    private List<Processor> processors = null;
    private String slug;

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        } else if (!(obj instanceof CheckoutParamsV2)) {
            return false;
        } else {
            CheckoutParamsV2 params = (CheckoutParamsV2) obj;
            // List equality is order-sensitive, so the same processors in a different order make
            // two params unequal.
            return new EqualsBuilder()
                   .append(slug, params.slug)
                   .append(processors, params.processors)
                   .isEquals();
        }
    }

    /**
     * Linear scan in list order that returns the first ONLINE entry, or null if there is none;
     * e.g. [voucher, online A, online B] yields A. The list must be non-null because the loop
     * iterates it directly.
     */
    public Processor getOnlineProcessor() {
        for (Processor processor : processors) {
            if (processor.getType() == ProcessorType.ONLINE) {
                return processor;
            }
        }
        return null;
    }

    public List<Processor> getProcessors() {
        return processors;
    }

    public String getSlug() {
        return slug;
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder().append(slug).append(processors).toHashCode();
    }

    /**
     * Same first-match scan as getOnlineProcessor, but for VOUCHER; a processor whose type is null
     * matches neither lookup.
     */
    public Processor getVoucherProcessor() {
        for (Processor processor : processors) {
            if (processor.getType() == ProcessorType.VOUCHER) {
                return processor;
            }
        }
        return null;
    }

    public static class Processor {

        private String key;
        private ProcessorType type;

        @Override
        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            } else if (!(obj instanceof Processor)) {
                return false;
            } else {
                Processor processor = (Processor) obj;
                return new EqualsBuilder()
                       .append(type, processor.type)
                       .append(key, processor.key)
                       .isEquals();
            }
        }

        public String getKey() {
            return key;
        }

        public ProcessorType getType() {
            return type;
        }

        @Override
        public int hashCode() {
            return new HashCodeBuilder().append(type).append(key).toHashCode();
        }

    }

    public enum ProcessorType {

        @SerializedName("online")
        ONLINE("online"),

        @SerializedName("offline")
        OFFLINE("offline"),

        @SerializedName("voucher")
        VOUCHER("voucher");

        /**
         * Repeats the SerializedName string so that callers can read it through getType.
         */
        private String type;

        ProcessorType(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }
    }
}
