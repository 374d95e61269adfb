package se.bratato.api.models.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import t7.a_2;
import t7.b_2;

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
            return new a_2()
                   .g(slug, params.slug)
                   .g(processors, params.processors)
                   .t();
        }
    }

    /**
     * Returns the first ONLINE processor, or null if none; processors must have been set, or
     * iteration throws.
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
        // Hashes the same two fields equals compares, keeping equal params in the same bucket.
        return new b_2().g(slug).g(processors).t();
    }

    /**
     * Same lookup as getOnlineProcessor for VOUCHER, with the same non-null processors
     * requirement.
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
                return new a_2()
                       .g(type, processor.type)
                       .g(key, processor.key)
                       .t();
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
            return new b_2().g(type).g(key).t();
        }

    }

    /**
     * SerializedName drives the Gson mapping; the type string is a separate copy for callers and
     * must match it.
     */
    public enum ProcessorType {

        @SerializedName("online")
        ONLINE("online"),

        @SerializedName("offline")
        OFFLINE("offline"),

        @SerializedName("voucher")
        VOUCHER("voucher");

        private String type;

        ProcessorType(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }
    }
}
