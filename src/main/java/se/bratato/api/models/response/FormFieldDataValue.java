package se.bratato.api.models.response;

/**
 * A form field value whose data has the shape of the matching AdFormField's data.
 */
public class FormFieldDataValue<D> extends FormFieldValue {

    private D data;

    public D getData() {
        return data;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FormFieldDataValue && super.equals(o)
                && (data != null ? data.equals(((FormFieldDataValue<?>) o).data) : ((FormFieldDataValue<?>) o).data == null);
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + (data != null ? data.hashCode() : 0);
    }
}
