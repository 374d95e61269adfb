/*
 * A Filter whose options are a list of Value entries, each a key, a label and a count. equals and
 * hashCode look only at that list, so state inherited from Filter does not take part.
 */
package se.bratato.api.models.response;

import java.util.List;

public class EnumFilter extends Filter {

    private List<Value> values;

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof EnumFilter)) {
            return false;
        }

        EnumFilter that = (EnumFilter)obj;

        // Two filters with null lists are equal; List.equals also requires the entries to be in
        // the same order.
        return values != null ? values.equals(that.values) : that.values == null;
    }

    public List<Value> getValues() {
        return values;
    }

    @Override
    public int hashCode() {
        // A null list hashes to 0, while an empty list hashes to 1 under List.hashCode.
        return values != null ? values.hashCode() : 0;
    }

    public static class Value {
        private String key;
        private String label;
        private Integer count;

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof Value)) {
                return false;
            }

            Value value = (Value)o;

            if (count != null ? !count.equals(value.count) : value.count != null) {
                return false;
            }
            if (key != null ? !key.equals(value.key) : value.key != null) {
                return false;
            }
            return label != null ? label.equals(value.label) : value.label == null;
        }

        public Integer getCount() {
            return count;
        }

        public String getKey() {
            return key;
        }

        public String getLabel() {
            return label;
        }

        @Override
        public int hashCode() {
            // Combines key, label and count with multiplier 31; e.g. a null key and label with
            // count 5 give 0, then 0, then 31 × 0 + 5 = 5.
            int result = key != null ? key.hashCode() : 0;
            result = 31 * result + (label != null ? label.hashCode() : 0);
            result = 31 * result + (count != null ? count.hashCode() : 0);
            return result;
        }
    }
}
