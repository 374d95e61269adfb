/*
 * A read-only model for a filter with two levels of options. The filter holds the key and label of
 * its second level. Each top-level Value holds its own key, label, result count and optional list
 * of Child entries. Callers use hasChild to learn whether a Value has a second level before
 * walking its children.
 */
package se.bratato.api.models.response;

import java.util.List;

/**
 * A two-level filter (e.g. make, then model): each value may have children.
 */
public class TreeFilter extends Filter {

    /**
     * Key and label of the second level, shared by the children of every value.
     */
    private String childKey;
    private String childLabel;
    private List<Value> values;

    public String getChildKey() {
        return childKey;
    }

    public String getChildLabel() {
        return childLabel;
    }

    public List<Value> getValues() {
        return values;
    }

    public static class Value {

        private String key;
        private String label;
        /**
         * The count is a boxed Integer and may be null, so unboxing it without a check would
         * throw.
         */
        private Integer count;
        private List<Child> children;

        public String getKey() {
            return key;
        }

        public String getLabel() {
            return label;
        }

        public Integer getCount() {
            return count;
        }

        public List<Child> getChildren() {
            return children;
        }

        /**
         * A null list and an empty list both give false, so callers need no separate null check.
         */
        public boolean hasChild() {
            return children != null && !children.isEmpty();
        }
    }

    public static class Child {

        private String key;
        private String label;
        private Integer count;

        public String getKey() {
            return key;
        }

        public String getLabel() {
            return label;
        }

        public Integer getCount() {
            return count;
        }
    }
}
