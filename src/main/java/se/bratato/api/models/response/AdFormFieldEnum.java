package se.bratato.api.models.response;

/**
 * A field whose value is one of a list of choices (ENUM).
 */
public class AdFormFieldEnum extends AdFormField {

    public static class Value {

        private String key;
        private String label;

        public String getKey() {
            return key;
        }

        public String getLabel() {
            return label;
        }
    }

    private AdFormFieldText.Data data;
    private Value[] values;

    public AdFormFieldText.Data getData() {
        return data;
    }

    public Value[] getValues() {
        return values;
    }
}
