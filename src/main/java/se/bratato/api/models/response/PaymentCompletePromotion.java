package se.bratato.api.models.response;

import java.util.List;

/**
 * Answer of GET /checkout/payment/{code}: a closed promotion payment, with the promotions it
 * bought and, for a voucher payment, the voucher used and what is left on it.
 */
public class PaymentCompletePromotion {

    private Payment payment;

    public Payment getPayment() {
        return payment;
    }

    public static class Payment {

        private String code;
        private String adIdentifier;
        private double amount;
        private String processor;
        private Products products;
        private Metadata metadata;

        public String getCode() {
            return code;
        }

        public String getAdIdentifier() {
            return adIdentifier;
        }

        public double getAmount() {
            return amount;
        }

        /**
         * The processor's type name ("online", "voucher").
         */
        public String getProcessor() {
            return processor;
        }

        public Products getProducts() {
            return products;
        }

        public Metadata getMetadata() {
            return metadata;
        }
    }

    public static class Products {

        private List<Promotion> promotions;

        public List<Promotion> getPromotions() {
            return promotions;
        }
    }

    /**
     * One bought promotion: its kind and the variant chosen.
     */
    public static class Promotion {

        private PromotionType kind;
        private Variant variant;

        public PromotionType getKind() {
            return kind;
        }

        public Variant getVariant() {
            return variant;
        }
    }

    public static class Variant {

        private Integer duration;
        private Integer count;

        /**
         * Hours the promotion runs.
         */
        public Integer getDuration() {
            return duration;
        }

        /**
         * How many times it is applied (bump ups).
         */
        public Integer getCount() {
            return count;
        }
    }

    public static class Metadata {

        private String voucherCode;
        private double voucherRemainingBalance;

        public String getVoucherCode() {
            return voucherCode;
        }

        public double getVoucherRemainingBalance() {
            return voucherRemainingBalance;
        }
    }
}
