package se.bratato.api.models.response;

/**
 * The value of a AdFromFieldMoneyRange field.
 */
public class FormFieldMoneyRangeValue extends FormFieldValue {

    private AdFromFieldMoneyRange.Data data;

    public AdFromFieldMoneyRange.Data getData() {
        return data;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FormFieldMoneyRangeValue && super.equals(o)
                && (data != null ? data.equals(((FormFieldMoneyRangeValue) o).data) : ((FormFieldMoneyRangeValue) o).data == null);
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + (data != null ? data.hashCode() : 0);
    }
}
