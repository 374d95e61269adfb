package se.bratato.api.models.request;

/**
 * Body of POST /offer/buy_now: an order for one ad, with the buyer's delivery details.
 */
public class BuyNow {

    private final String adId;
    private final PaymentStatus paymentStatus;
    private final PaymentMethod paymentMethod;
    private final Buyer buyer;
    private final double deliveryCharge;

    public BuyNow(String adId, PaymentStatus paymentStatus, PaymentMethod paymentMethod, Buyer buyer, double deliveryCharge) {
        this.adId = adId;
        this.paymentStatus = paymentStatus;
        this.paymentMethod = paymentMethod;
        this.buyer = buyer;
        this.deliveryCharge = deliveryCharge;
    }

    /**
     * Who receives the order and where: the location is a BuyNowLocation id.
     */
    public static class Buyer {

        private final String name;
        private final String phoneNumber;
        private final String address;
        private final String location;

        public Buyer(String name, String phoneNumber, String address, String location) {
            this.name = name;
            this.phoneNumber = phoneNumber;
            this.address = address;
            this.location = location;
        }

        public String getPhoneNumber() {
            return phoneNumber;
        }
    }
}
