package se.bratato.api.models.response;

import java.util.Arrays;

/**
 * Represent a <i>MONEY RANGE</i> field in an <i>Ad form</i>.
 *
 * <p>
 *
 * The API response of the money range field appears as follows.
 *
 * <pre>
 * "form": [
 * {
 * "ceilingLabel": "Maximum price",
 * "currencies": [
 * {
 * "key": "sek",
 * "label": "SEK"
 * }
 * ],
 * "data": {
 * "ceiling": 0,
 * "currency": "sek",
 * "floor": 0,
 * "unit": "VAL_MONTH",
 * "max": 100000,
 * "min": 1000
 * },
 * "floorLabel": "Minimum price",
 * "label": "Rental price",
 * "type": "MONEY_RANGE",
 * "units": [
 * {
 * "key": "month",
 * "label": "Month"
 * }
 * ]
 * },
 * </pre>
 *
 */
public class AdFormFieldMoneyRange extends AdFormField
{
    /**
     * Currency, Data and Unit override equals and hashCode on their own fields, so the
     * Arrays.equals calls below match elements by content.
     */
    public class Currency
    {
        private String key;
        private String code;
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
            // instanceof also rejects null, so equals(null) returns false.
            if (!(o instanceof Currency)) {
                return false;
            }

            Currency currency = (Currency) o;

            // Each field check is null-safe, so two nulls count as equal.
            if (key != null ? !key.equals(currency.key) : currency.key != null) {
                return false;
            }
            if (code != null ? !code.equals(currency.code) : currency.code != null) {
                return false;
            }
            return !(label != null ? !label.equals(currency.label) : currency.label != null);

        }

        @Override
        public int hashCode()
        {
            // This uses the same three fields as equals, so equal currencies hash alike.
            int result = key != null ? key.hashCode() : 0;
            result = 31 * result + (code != null ? code.hashCode() : 0);
            result = 31 * result + (label != null ? label.hashCode() : 0);
            return result;
        }
    }

    public class Data
    {
        /**
         * Boxed, so ceiling and floor may be null. The example response sends 0 for both.
         */
        private Integer ceiling;
        private String currency;
        private Integer floor;
        /**
         * Boxed, so an absent bound is null rather than 0.
         */
        private Integer max; // Maximum absolute value of the range
        private Integer min; // Minimum absolute value of the range
        private String unit;

        public Integer getCeiling()
        {
            return ceiling;
        }

        public String getCurrency()
        {
            return currency;
        }

        public Integer getFloor()
        {
            return floor;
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

            // The field order differs from hashCode, but the set of fields is the same, and that
            // is what keeps the two methods consistent.
            if (currency != null ? !currency.equals(data.currency) : data.currency != null) {
                return false;
            }
            if (unit != null ? !unit.equals(data.unit) : data.unit != null) {
                return false;
            }
            if (floor != null ? !floor.equals(data.floor) : data.floor != null) {
                return false;
            }
            if (min != null ? !min.equals(data.min) : data.min != null) {
                return false;
            }
            if (max != null ? !max.equals(data.max) : data.max != null) {
                return false;
            }
            return !(ceiling != null ? !ceiling.equals(data.ceiling) : data.ceiling != null);

        }

        @Override
        public int hashCode()
        {
            int result = currency != null ? currency.hashCode() : 0;
            result = 31 * result + (unit != null ? unit.hashCode() : 0);
            result = 31 * result + (floor != null ? floor.hashCode() : 0);
            result = 31 * result + (ceiling != null ? ceiling.hashCode() : 0);
            result = 31 * result + (min != null ? min.hashCode() : 0);
            result = 31 * result + (max != null ? max.hashCode() : 0);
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

            // Unit equality rests on key and label only, matching its hashCode.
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

    private String ceilingLabel; // Label of the ceiling money picker
    private Currency[] currencies; // An array of currencies
    private Data data; // The data that was selected
    private String floorLabel; // Label of the floor money picker
    private Unit[] units; // The units to offer to the user

    @Override
    public boolean equals(Object o)
    {
        if (this == o) {
            return true;
        }
        // With instanceof, a subclass instance can equal an AdFormFieldMoneyRange when all
        // compared fields match.
        if (!(o instanceof AdFormFieldMoneyRange)) {
            return false;
        }

        AdFormFieldMoneyRange that = (AdFormFieldMoneyRange) o;

        // data is compared by content: currency, unit, floor, ceiling and the range bounds.
        if (data != null ? !data.equals(that.data) : that.data != null) {
            return false;
        }
        if (!Arrays.equals(currencies, that.currencies)) {
            return false;
        }
        if (!Arrays.equals(units, that.units)) {
            return false;
        }
        if (floorLabel != null ? !floorLabel.equals(that.floorLabel) : that.floorLabel != null) {
            return false;
        }
        return !(ceilingLabel != null ? !ceilingLabel.equals(that.ceilingLabel) : that.ceilingLabel != null);

    }

    /**
     * The label to use for the ceiling.
     *
     * @return the label to use for the ceiling
     */
    public String getCeilingLabel()
    {
        return ceilingLabel;
    }

    /**
     * Returns the currencies to offer to the user.
     *
     * @return the currencies
     */
    public Currency[] getCurrencies()
    {
        return currencies;
    }

    /**
     * The data that was selected by the user.
     *
     * @return the data that was selected by the user
     */
    public Data getData()
    {
        return data;
    }

    /**
     * The label to use for the floor.
     *
     * @return the label to use for the floor
     */

    public String getFloorLabel()
    {
        return floorLabel;
    }

    /**
     * The absolute maximum value of the range, sent in data.
     *
     * @return the maximum value of the range
     */
    public Integer getMaximum()
    {
        return data == null ? null : data.max;
    }

    /**
     * The absolute minimum value of the range, sent in data.
     *
     * @return the minimum value of the range
     */
    public Integer getMinimum()
    {
        return data == null ? null : data.min;
    }

    /**
     * Returns the units to offer to the user.
     *
     * @return the units to offer to the user
     */

    public Unit[] getUnits()
    {
        return units;
    }

    @Override
    public int hashCode()
    {
        // This uses the same five fields as equals. Arrays.hashCode gives 0 for a null array and
        // combines each element's hashCode otherwise.
        int result = data != null ? data.hashCode() : 0;
        result = 31 * result + Arrays.hashCode(currencies);
        result = 31 * result + Arrays.hashCode(units);
        result = 31 * result + (floorLabel != null ? floorLabel.hashCode() : 0);
        result = 31 * result + (ceilingLabel != null ? ceilingLabel.hashCode() : 0);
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
    protected AdFormFieldMoneyRange clone() throws CloneNotSupportedException
    {
        return (AdFormFieldMoneyRange) super.clone();
    }
}
