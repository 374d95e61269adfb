package se.bratato.api.models.response;

import t7.a_2;
import t7.b_2;

public class FormFieldContactInfoV2Value extends FormFieldValue {

    private AdFormFieldContactInfoV2.Data data;

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof FormFieldContactInfoV2Value)) {
            return false;
        }
        final FormFieldContactInfoV2Value o = (FormFieldContactInfoV2Value)obj;
        // Includes the base class result so fields inherited from FormFieldValue take part in
        // equality.
        return new a_2()
                .s(super.equals(obj))
                .g(data, o.data)
                .t();
    }

    public AdFormFieldContactInfoV2.Data getData() {
        return data;
    }

    @Override
    public int hashCode() {
        // Mixes in the base hash so equal values, which also match on base fields, hash alike.
        return new b_2(17, 37)
                .s(super.hashCode())
                .g(data)
                .t();
    }
}
