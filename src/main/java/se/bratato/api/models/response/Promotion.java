package se.bratato.api.models.response;

import java.util.List;

/**
 * One kind of promotion an ad can buy, in its variants (durations or counts, each with a price).
 */
public class Promotion {

    private PromotionType kind;
    private List<Variant> variants;

    public PromotionType getKind() {
        return kind;
    }

    public List<Variant> getVariants() {
        return variants;
    }

    public static class Variant {

        private String variantIdentifier;
        private double amount;
        private String currency;
        private String translatedAmount;
        private int duration;
        private int count;

        public String getVariantIdentifier() {
            return variantIdentifier;
        }

        public double getAmount() {
            return amount;
        }

        public String getCurrency() {
            return currency;
        }

        public String getTranslatedAmount() {
            return translatedAmount;
        }

        /**
         * Days the promotion runs.
         */
        public int getDuration() {
            return duration;
        }

        /**
         * How many times it is applied (bump ups).
         */
        public int getCount() {
            return count;
        }
    }
}
