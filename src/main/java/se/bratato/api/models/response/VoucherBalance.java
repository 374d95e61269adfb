package se.bratato.api.models.response;

/**
 * Answer of GET /checkout/vouchers/{code}/balance: the amount still left on the voucher.
 */
public class VoucherBalance {

    private double balance;

    public double getBalance() {
        return balance;
    }
}
