package se.bratato.api.models.response;

/**
 * A from-to filter on a number (e.g. mileage, size), with its bounds and unit.
 */
public class NumericFilter extends Filter {

    private Double minimum;
    private Double maximum;
    private String unit;

    public Double getMinimum() {
        return minimum;
    }

    public Double getMaximum() {
        return maximum;
    }

    public String getUnit() {
        return unit;
    }
}
