package se.bratato.api.models.response;

/**
 * Represent a <i>MEASUREMENT</i> field in an <i>Ad form</i>.
 *
 * <p>
 *
 * The API response of the measurement field appears as follows.
 *
 * <pre>
 * "form": [
 * {
 * "data": {
 * "unit": "m2",
 * "value": 53
 * },
 * "decimalPlaces": 1,
 * "id": "housing_living-area",
 * "label": "Living area",
 * "maximum": 100,
 * "minimum": 25,
 * "mrp": "Estate agent fee: 1 month's salary + tax",
 * "negotiable": "Rental price is subject to negotiation",
 * "type": "MEASUREMENT",
 * "units": [
 * {
 * "key": "m2",
 * "label": "m²"
 * }
 * ],
 * "value": ""
 * },
 * ...
 * ]
 *
 * </pre>
 *
 */
public class AdFormFieldMeasurement extends AdFormField
{
    /**
     * Data and Unit are non-static inner classes, so each instance is tied to an enclosing
     * AdFormFieldMeasurement and other code can create one only through an outer instance.
     */
    public class Data
    {
        private String unit;
        /**
         * Boxed, so it is null when no value is set, and unboxing it without a check throws
         * NullPointerException.
         */
        private Double value;

        // Unit of the dimension
        public String getUnit()
        {
            return unit;
        }

        // Number of units of the dimension
        public Double getValue()
        {
            return value;
        }
    }

    public class Unit
    {
        private String key; // Unit identifier, such as "m2"
        private String label; // Label of the unit such as "m²"

        public String getKey()
        {
            return key;
        }

        public String getLabel()
        {
            return label;
        }
    }

    private Data data; // Data containing the unit and value that was selected or set by the user
    /**
     * These bounds and the decimal places are boxed like Data.value, so any of them may be null
     * and must be checked before unboxing.
     */
    private Integer decimalPlaces; // Number of decimal places to allow for a measurement in the form
    private Double maximum; // Maximum value of the measurement
    private Double minimum; // Minimum value of the measurement
    private Unit[] units; // A list of available units

    /**
     * Data containing the unit and value that was selected or set by the user.
     *
     * @return the data
     */
    public Data getData()
    {
        return data;
    }

    /**
     * Returns the number of decimal places to allow for a measurement in the form.
     *
     * @return the decimal places
     */
    public Integer getDecimalPlaces()
    {
        return decimalPlaces;
    }

    /**
     * Returns the maximum allowed value of the measurement.
     *
     * @return the maximum value
     */
    public Double getMaximum()
    {
        return maximum;
    }

    /**
     * Returns the minimum allowed value of the measurement.
     *
     * @return the minumum value
     */
    public Double getMinimum()
    {
        return minimum;
    }

    /**
     * Returns a list of available units for the measurement.
     *
     * @return a list of units
     */
    public Unit[] getUnits()
    {
        return units;
    }

    /**
     * This replaces only this object's reference, so an earlier clone keeps whatever Data it held.
     */
    public void setData(Data data)
    {
        this.data = data;
    }

    /**
     * The covariant return spares callers a cast. The cast holds as long as the superclass clone
     * yields an object of this runtime class.
     */
    @Override
    protected AdFormFieldMeasurement clone() throws CloneNotSupportedException
    {
        return (AdFormFieldMeasurement) super.clone();
    }
}
