package se.bratato.api.models.response;

/**
 * Answer of the checkout call: the payment page to open and the payment's code.
 */
public class PaymentRedirectInfo {

    private String redirectUrl;
    private String paymentCode;

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public String getPaymentCode() {
        return paymentCode;
    }
}
