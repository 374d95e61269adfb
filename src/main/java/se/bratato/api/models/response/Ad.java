package se.bratato.api.models.response;

import java.util.List;

/**
 * An ad with everything its detail page shows (GET /ads/{id}); the list fields are SimpleAd's.
 */
public class Ad extends SimpleAd {

    private String description;
    private BuyNowInfo buyNowInfo;
    private Boolean buyNowCategory;
    private DeliveryCharges deliveryCharges;

    public String getDescription() {
        return description;
    }

    public BuyNowInfo getBuyNowInfo() {
        return buyNowInfo;
    }

    public boolean hasBuyNowInfo() {
        return buyNowInfo != null && buyNowInfo.sections != null && !buyNowInfo.sections.isEmpty();
    }

    /**
     * Whether the ad's category sells through buy now (doorstep delivery).
     */
    public boolean isBuyNowCategory() {
        return buyNowCategory != null && buyNowCategory;
    }

    public DeliveryCharges getDeliveryCharges() {
        return deliveryCharges;
    }

    /**
     * The buy-now explanation, in titled sections of paragraphs.
     */
    public static class BuyNowInfo {

        private List<Section> sections;

        public List<Section> getSections() {
            return sections;
        }

        public static class Section {

            private String title;
            private List<String> texts;

            public String getTitle() {
                return title;
            }

            public List<String> getTexts() {
                return texts;
            }
        }
    }

    /**
     * What delivery costs inside and outside the capital.
     */
    public static class DeliveryCharges {

        private Charge withinCapital;
        private Charge outsideCapital;

        public Charge getWithinCapital() {
            return withinCapital;
        }

        public Charge getOutsideCapital() {
            return outsideCapital;
        }

        public static class Charge {

            private double amount;

            public double getAmount() {
                return amount;
            }
        }
    }
}
