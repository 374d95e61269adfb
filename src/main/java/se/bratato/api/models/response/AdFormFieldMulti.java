package se.bratato.api.models.response;

/**
 * Represent a <i>MULTI</i> field in an <i>Ad form</i>.
 *
 * <p>
 *
 * The API response of the multi field appears as follows.
 *
 * <pre>
 * "form": [
 * {
 * "data": {
 * "value": [
 * "hyra-bil_komfort"
 * ]
 * },
 * "id": "hyra-bil_utrustning",
 * "label": "Features",
 * "type": "MULTI",
 * "values": [
 * {
 * "key": "hyra-bil_var",
 * "label": "GPS"
 * },
 * {
 * "key": "hyra-bil_komfort",
 * "label": "Comfort"
 * },
 * {
 * "key": "hyra-bil_underhall",
 * "label": "Maintenance"
 * }
 * ]
 * },
 * ...
 * ]
 * </pre>
 *
 */
public class AdFormFieldMulti extends AdFormField
{
    /**
     * Non-static inner class, so an instance needs an enclosing AdFormFieldMulti. In the example,
     * value holds keys that also appear in values.
     */
    public class Data
    {
        private String[] value;

        // An array of strings that where selected as value in the form
        public String[] getValue()
        {
            // This returns the stored array itself, so changing it changes this object's data. It
            // may be null when nothing is set.
            return value;
        }
    }

    public class Value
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
    }

    private Data data; // Containg the data value that was selected by the user in the form
    private Value[] values; // An array possible values

    /**
     * Data containing the value that was selected by the user in the form.<br>
     *
     * @return the data
     */
    public Data getData()
    {
        return data;
    }

    public Value[] getValues()
    {
        return values;
    }

    public void setData(Data data)
    {
        this.data = data;
    }

    /**
     * The cast holds as long as the superclass clone yields this runtime class.
     */
    @Override
    protected AdFormFieldMulti clone() throws CloneNotSupportedException
    {
        return (AdFormFieldMulti) super.clone();
    }
}
