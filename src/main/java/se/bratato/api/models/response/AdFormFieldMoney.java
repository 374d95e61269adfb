package se.bratato.api.models.response;

import java.util.Arrays;

/**
 * Represent a <i>MONEY</i> field in an <i>Ad form</i>.
 *
 * <p>
 *
 * The API response of the money field appears as follows.
 *
 * <pre>
 * "form": [
 * {
 * "currencies": [
 * {
 * "code": "SEK",
 * "key": "sek",
 * "label": "SEK"
 * }
 * ],
 * "data": {
 * "amount": 45,
 * "currency": "sek",
 * "discount": null,
 * "mrp": null,
 * "negotiable": null,
 * "unit": "day"
 * },
 * "discount": {
 * "label": "Special offer discount %",
 * "maximum": 99,
 * "minimum": 1,
 * "tooltip": "The percentage reduction from the regular price"
 * },
 * "maximum": 2001,
 * "minimum": 1,
 * "mrp": "Estate agent fee: 1 month's salary + tax",
 * "negotiable": "Rental price is subject to negotiation",
 * "type": "MONEY",
 * "units": [
 * {
 * "key": "day",
 * "label": "Per day"
 * }
 * ]
 * },
 * ...
 * ]
 * </pre>
 *
 */
public class AdFormFieldMoney extends AdFormField
{
    /**
     * Currency, Data, Discount and Unit are non-static inner classes, so each instance needs an
     * enclosing AdFormFieldMoney. Each overrides equals and hashCode on its own fields, so the
     * equals below compares them by content.
     */
    public class Currency
    {
        private String code;
        private String key;
        private String label;

        public String getCode()
        {
            return code;
        }

        public String getKey()
        {
            return key;
        }

        public String getLabel()
        {
            return label;
        }

        @Override
        public boolean equals(Object o)
        {
            if (this == o) {
                return true;
            }
            if (!(o instanceof Currency)) {
                return false;
            }

            Currency currency = (Currency) o;

            if (code != null ? !code.equals(currency.code) : currency.code != null) {
                return false;
            }
            if (key != null ? !key.equals(currency.key) : currency.key != null) {
                return false;
            }
            return !(label != null ? !label.equals(currency.label) : currency.label != null);
        }

        @Override
        public int hashCode()
        {
            int result = code != null ? code.hashCode() : 0;
            result = 31 * result + (key != null ? key.hashCode() : 0);
            result = 31 * result + (label != null ? label.hashCode() : 0);
            return result;
        }
    }

    public class Data
    {
        private Double amount;
        private String currency;
        /**
         * Boxed fields in Data may each be null. The example response sends null for discount, mrp
         * and negotiable.
         */
        private Integer discount;
        private Double mrp;
        private Boolean negotiable;
        private String unit;

        public Double getAmount()
        {
            return amount;
        }

        public String getCurrency()
        {
            return currency;
        }

        public Integer getDiscount()
        {
            return discount;
        }

        public Double getMrp()
        {
            return mrp;
        }

        public Boolean getNegotiable()
        {
            return negotiable;
        }

        public String getUnit()
        {
            return unit;
        }

        @Override
        public boolean equals(Object o)
        {
            if (this == o) {
                return true;
            }
            if (!(o instanceof Data)) {
                return false;
            }

            Data data = (Data) o;

            if (amount != null ? !amount.equals(data.amount) : data.amount != null) {
                return false;
            }
            if (currency != null ? !currency.equals(data.currency) : data.currency != null) {
                return false;
            }
            if (discount != null ? !discount.equals(data.discount) : data.discount != null) {
                return false;
            }
            if (mrp != null ? !mrp.equals(data.mrp) : data.mrp != null) {
                return false;
            }
            if (negotiable != null ? !negotiable.equals(data.negotiable) : data.negotiable != null) {
                return false;
            }
            return !(unit != null ? !unit.equals(data.unit) : data.unit != null);
        }

        @Override
        public int hashCode()
        {
            int result = amount != null ? amount.hashCode() : 0;
            result = 31 * result + (currency != null ? currency.hashCode() : 0);
            result = 31 * result + (discount != null ? discount.hashCode() : 0);
            result = 31 * result + (mrp != null ? mrp.hashCode() : 0);
            result = 31 * result + (negotiable != null ? negotiable.hashCode() : 0);
            result = 31 * result + (unit != null ? unit.hashCode() : 0);
            return result;
        }
    }

    public class Discount
    {
        private String label; // Helpful label for users
        /**
         * These are primitive, so they are never null and read 0 unless set.
         */
        private int maximum; // Maximum discount value
        private int minimum; // Minimum discount value
        private String tooltip; // Information to show the user when tapping the semantic tooltip

        @Override
        public boolean equals(Object o)
        {
            if (this == o) {
                return true;
            }
            if (!(o instanceof Discount)) {
                return false;
            }

            Discount discount = (Discount) o;

            if (maximum != discount.maximum) {
                return false;
            }
            if (minimum != discount.minimum) {
                return false;
            }
            // The comparison is null-safe, so two null labels count as equal, while null against a
            // non-null label does not.
            if (label != null ? !label.equals(discount.label) : discount.label != null) {
                return false;
            }
            return !(tooltip != null ? !tooltip.equals(discount.tooltip) : discount.tooltip != null);

        }

        public String getLabel()
        {
            return label;
        }

        public int getMaximum()
        {
            return maximum;
        }

        public int getMinimum()
        {
            return minimum;
        }

        public String getTooltip()
        {
            return tooltip;
        }

        @Override
        public int hashCode()
        {
            // This uses the same four fields as equals, so equal discounts hash alike. Example:
            // null label and tooltip with maximum 99 and minimum 1 give 31 * 99 + 1 = 3070.
            int result = label != null ? label.hashCode() : 0;
            result = 31 * result + (tooltip != null ? tooltip.hashCode() : 0);
            result = 31 * result + maximum;
            result = 31 * result + minimum;
            return result;
        }
    }

    public class Unit
    {
        private String key;
        private String label;

        public String getKey()
        {
            return key;
        }

        public String getLabel()
        {
            return label;
        }

        @Override
        public boolean equals(Object o)
        {
            if (this == o) {
                return true;
            }
            if (!(o instanceof Unit)) {
                return false;
            }

            Unit unit = (Unit) o;

            if (key != null ? !key.equals(unit.key) : unit.key != null) {
                return false;
            }
            return !(label != null ? !label.equals(unit.label) : unit.label != null);
        }

        @Override
        public int hashCode()
        {
            int result = key != null ? key.hashCode() : 0;
            result = 31 * result + (label != null ? label.hashCode() : 0);
            return result;
        }
    }

    private Currency[] currencies; // Currencies to be displayed to the user
    private Data data;
    private Discount discount;
    /**
     * Primitive int, so an unset bound reads 0 rather than null.
     */
    private int maximum; // Maximum amount that the user can add to the ad
    private int minimum; // Minimum amount that the user can add to the ad
    private String mrp; // Information about the price
    private String negotiable; // This text should be shown informing that the ad is negotiable
    private Unit[] units;

    @Override
    public boolean equals(Object o)
    {
        if (this == o) {
            return true;
        }
        // getClass is used rather than instanceof, so a subclass instance never equals an
        // AdFormFieldMoney, which keeps equals symmetric.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        AdFormFieldMoney that = (AdFormFieldMoney) o;

        if (minimum != that.minimum) {
            return false;
        }
        if (maximum != that.maximum) {
            return false;
        }
        // Arrays.equals needs the same length and element-wise equality in order. Two null arrays
        // are equal, but a null array and an empty one are not.
        if (!Arrays.equals(currencies, that.currencies)) {
            return false;
        }
        if (!Arrays.equals(units, that.units)) {
            return false;
        }
        if (negotiable != null ? !negotiable.equals(that.negotiable) : that.negotiable != null) {
            return false;
        }
        if (mrp != null ? !mrp.equals(that.mrp) : that.mrp != null) {
            return false;
        }
        if (discount != null ? !discount.equals(that.discount) : that.discount != null) {
            return false;
        }
        return !(data != null ? !data.equals(that.data) : that.data != null);

    }

    /**
     * A list of currencies to be displayed to the user.
     *
     * @return the currencies
     */
    public Currency[] getCurrencies()
    {
        return currencies;
    }

    public Data getData()
    {
        return data;
    }

    /**
     * Returns the definition of a discount field.
     *
     * @return the discount field definition
     */
    public Discount getDiscount()
    {
        return discount;
    }

    /**
     * Returns the absolute maximum value that can be entered.
     *
     * @return the absolute maximum value that can be entered
     */
    public int getMaximum()
    {
        return maximum;
    }

    /**
     * Returns the absolute minimum value that can be entered.
     *
     * @return the absolute minimum value that can be entered
     */
    public int getMinimum()
    {
        return minimum;
    }

    /**
     * Returns the MRP label.
     *
     * @return the MRP label
     */
    public String getMrpLabel()
    {
        return mrp;
    }

    public String getNegotiable()
    {
        return negotiable;
    }

    /**
     * A list of units to be displayed to the user.
     *
     * @return the units
     */
    public Unit[] getUnits()
    {
        return units;
    }

    @Override
    public int hashCode()
    {
        // This covers exactly the fields equals compares, in a different order. The order changes
        // only the value, not its agreement with equals; a field added to one method must be added
        // to the other.
        int result = Arrays.hashCode(currencies);
        result = 31 * result + Arrays.hashCode(units);
        result = 31 * result + (negotiable != null ? negotiable.hashCode() : 0);
        result = 31 * result + (mrp != null ? mrp.hashCode() : 0);
        result = 31 * result + (discount != null ? discount.hashCode() : 0);
        result = 31 * result + minimum;
        result = 31 * result + maximum;
        result = 31 * result + (data != null ? data.hashCode() : 0);
        return result;
    }

    public void setData(Data data)
    {
        this.data = data;
    }

    /**
     * The cast holds as long as the superclass clone yields this runtime class.
     */
    @Override
    protected AdFormFieldMoney clone() throws CloneNotSupportedException
    {
        return (AdFormFieldMoney) super.clone();
    }
}
