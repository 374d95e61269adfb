package se.bratato.api.models.response;

/**
 * Represent a <i>TREE</i> field in an <i>Ad form</i>.
 *
 * <p>
 *
 * The API response of the tree field appears as follows.
 *
 * <pre>
 * "form": [
 * {
 * "childData": {
 * "value": "hyra-bil_modell_gemensamt"
 * },
 * "childKey": "modell",
 * "childLabel": "Model",
 * "childTooltip": null,
 * "childValues": [
 * {
 * "key": "hyra-bil_og",
 * "label": "XC70"
 * },
 * {
 * "key": "hyra-bil_Rio",
 * "label": "Rio"
 * }
 * ],
 * "data": {
 * "value": "hyra-bil_bil"
 * },
 * "id": "hyra-bil_marke",
 * "label": "Make",
 * "type": "TREE",
 * "values": [
 * {
 * "key": "hyra-bil_bil",
 * "label": "Volvo"
 * },
 * {
 * "key": "hyra-bil_annan",
 * "label": "BMW"
 * }
 * ]
 * }
 * ]
 * </pre>
 *
 */
public class AdFormFieldTree extends AdFormField
{
    /**
     * Value and Data are static nested classes, so they can be created without an enclosing
     * AdFormFieldTree.
     */
    public static class Value
    {
        private String key; // Data value for this child node
        private String label; // Title

        public String getKey()
        {
            return key;
        }

        public String getLabel()
        {
            return label;
        }

    }

    public static class Data
    {
        private String value;

        /**
         * The value that is selected, it should correspond to one of the ad form's values.
         * 
         * @return the value that is selected
         */
        public String getValue()
        {
            return value;
        }
    }

    /**
     * The same Value and Data types serve both levels. data and Values hold the parent choice, and
     * childData and childValues hold the sub-level.
     */
    private Data childData; // Selected value of the sub level
    private String childKey; // The key for the sub-level
    private String childLabel; // The label if the sub-level which is shown to the user
    private String childTooltip; // Hint for the user in the child form field
    private Value[] childValues; // The options that should be shown to the user when inspecting the previous value
    private Data data; // Selected value
    private Value[] Values; // The values that should be shown to the user

    /**
     * Selected value of the child node.
     *
     * @return the value that was selected by the user.
     */
    public Data getChildData()
    {
        return childData;
    }

    /**
     * The key value of the child node value.
     *
     * @return the key value of the child node
     */
    public String getChildKey()
    {
        return childKey;
    }

    /**
     * The label that is shown to the user.
     *
     * @return the label of the child node
     */
    public String getChildLabel()
    {
        return childLabel;
    }

    /**
     * The hint value that is shown to the user.
     *
     * @return the hint value of the child node
     */
    public String getChildTooltip()
    {
        return childTooltip;
    }

    /**
     * Returns an array of the child node options that should be shown to the user when inspecting the parent node.
     *
     * @return the child node values
     */
    public Value[] getChildValues()
    {
        return childValues;
    }

    /**
     * The data that was selected by the user.
     *
     * @return the data that was selected
     */
    public Data getData()
    {
        return data;
    }

    /**
     * Returns an array of the values that should be shown to the user.
     *
     * @return the values
     */
    public Value[] getValues()
    {
        return Values;
    }

    /**
     * True if the child node has a tool tip.
     *
     * @return true if the child node have a tool tip
     */
    public boolean hasChildToolTip()
    {
        // Only null counts as absent, so an empty tooltip string still returns true.
        return childTooltip != null;
    }

    /**
     * True if there is at least one child node value.
     *
     * @return true if the child node has a value
     */
    public boolean hasChildValues()
    {
        // This is false for both a null array and an empty one, so element 0 can be read only when
        // it returns true.
        return (childValues != null) && (childValues.length > 0);
    }
}
