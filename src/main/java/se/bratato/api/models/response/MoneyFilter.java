package se.bratato.api.models.response;

/**
 * A from-to price filter, in the market's currency.
 */
public class MoneyFilter extends Filter {

    private String currency;
    private Integer minimum;
    private Integer maximum;

    public String getCurrency() {
        return currency;
    }

    public Integer getMinimum() {
        return minimum;
    }

    public Integer getMaximum() {
        return maximum;
    }
}
