package se.bratato.api.models.request;

/**
 * Body of POST /checkout/payment/close: pays the payment with this code with a voucher.
 */
public class VoucherPayment {

    private String code;
    private Method method;

    public void setCode(String code) {
        this.code = code;
    }

    public void setMethod(Method method) {
        this.method = method;
    }

    public class Method {

        private Voucher voucher;

        public void setVoucher(Voucher voucher) {
            this.voucher = voucher;
        }
    }

    public class Voucher {

        private String voucherCode;

        public void setVoucherCode(String voucherCode) {
            this.voucherCode = voucherCode;
        }
    }
}
