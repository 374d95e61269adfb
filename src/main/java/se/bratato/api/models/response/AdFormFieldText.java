/*
 * Models a form field whose data holds one string value; AdFormFieldDeserializer falls back to it
 * for any type it does not name.
 */
package se.bratato.api.models.response;

/**
 * A field holding one typed-in value (text, title, description, number, year, URL, date ...).
 */
public class AdFormFieldText extends AdFormField {

    public static class Data {

        private String value;

        public String getValue() {
            return value;
        }

        @Override
        public boolean equals(Object o) {
            // Compares by value and null-safely: two Data with null values are equal, matching
            // hashCode's 0 for null.
            return this == o || o instanceof Data && (value != null ? value.equals(((Data) o).value) : ((Data) o).value == null);
        }

        @Override
        public int hashCode() {
            return value != null ? value.hashCode() : 0;
        }
    }

    private Data data;

    public Data getData() {
        return data;
    }
}
