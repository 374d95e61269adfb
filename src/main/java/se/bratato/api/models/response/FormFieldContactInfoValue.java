package se.bratato.api.models.response;

/**
 * The value of the older contact field: the ad's contact card.
 */
public class FormFieldContactInfoValue extends FormFieldValue {

    private ContactCard data;

    public ContactCard getData() {
        return data;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FormFieldContactInfoValue && super.equals(o)
                && (data != null ? data.equals(((FormFieldContactInfoValue) o).data) : ((FormFieldContactInfoValue) o).data == null);
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + (data != null ? data.hashCode() : 0);
    }
}
