package se.bratato.api.models.response;

/**
 * The value of a AdFormFieldMeasurement field.
 */
public class FormFieldMeasurementValue extends FormFieldValue {

    private AdFormFieldMeasurement.Data data;

    public AdFormFieldMeasurement.Data getData() {
        return data;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FormFieldMeasurementValue && super.equals(o)
                && (data != null ? data.equals(((FormFieldMeasurementValue) o).data) : ((FormFieldMeasurementValue) o).data == null);
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + (data != null ? data.hashCode() : 0);
    }
}
