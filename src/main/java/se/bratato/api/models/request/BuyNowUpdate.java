package se.bratato.api.models.request;

/**
 * Body of POST /offer/update_payment: the outcome of the online payment of an order.
 */
public class BuyNowUpdate {

    private final int orderId;
    private final PaymentStatus paymentStatus;

    public BuyNowUpdate(int orderId, PaymentStatus paymentStatus) {
        this.orderId = orderId;
        this.paymentStatus = paymentStatus;
    }
}
