package se.bratato.api.models.request;

import java.util.List;

/**
 * One search filter's chosen value, as the "filters" query field sends it: the values picked
 * (enum and tree filters, a tree's second level as the child) or a from-to range (numeric and money filters).
 */
public class Filter {

    private final String key;
    private List<String> values;
    private Double minimum;
    private Double maximum;
    private String child;

    public Filter(String key, List<String> values) {
        this.key = key;
        this.values = values;
    }

    public Filter(String key, Double minimum, Double maximum) {
        this.key = key;
        this.minimum = minimum;
        this.maximum = maximum;
    }

    /**
     * A tree filter's value with its second-level choice (e.g. make and model).
     */
    public Filter(String key, List<String> values, String child) {
        this(key, values);
        this.child = child;
    }

    public String getKey() {
        return key;
    }

    public List<String> getValues() {
        return values;
    }

    public Double getMinimum() {
        return minimum;
    }

    public Double getMaximum() {
        return maximum;
    }

    public String getChild() {
        return child;
    }
}
