package se.bratato.api.models.response;

/**
 * The value of a AdFormFieldMulti field.
 */
public class FormFieldMultiValue extends FormFieldValue {

    private AdFormFieldMulti.Data data;

    public AdFormFieldMulti.Data getData() {
        return data;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FormFieldMultiValue && super.equals(o)
                && (data != null ? data.equals(((FormFieldMultiValue) o).data) : ((FormFieldMultiValue) o).data == null);
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + (data != null ? data.hashCode() : 0);
    }
}
