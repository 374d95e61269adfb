package se.bratato.api.models.response;

/**
 * A single typed-in value ("text"); the other single-value types extend it.
 */
public class FormFieldTextValue extends FormFieldValue {

    private AdFormFieldText.Data data;

    public AdFormFieldText.Data getData() {
        return data;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FormFieldTextValue && super.equals(o)
                && (data != null ? data.equals(((FormFieldTextValue) o).data) : ((FormFieldTextValue) o).data == null);
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + (data != null ? data.hashCode() : 0);
    }
}
