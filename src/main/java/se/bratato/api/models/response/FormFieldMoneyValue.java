package se.bratato.api.models.response;

/**
 * The value of a AdFormFieldMoney field.
 */
public class FormFieldMoneyValue extends FormFieldValue {

    private AdFormFieldMoney.Data data;

    public AdFormFieldMoney.Data getData() {
        return data;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FormFieldMoneyValue && super.equals(o)
                && (data != null ? data.equals(((FormFieldMoneyValue) o).data) : ((FormFieldMoneyValue) o).data == null);
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + (data != null ? data.hashCode() : 0);
    }
}
