/*
 * A form field value whose payload is an AdFormFieldContactInfoV2.Data object; equality and
 * hashing combine FormFieldValue's own results with that payload.
 */
package se.bratato.api.models.response;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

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
        // appendSuper folds in FormFieldValue.equals first, so a mismatch there makes the whole
        // comparison false whatever data holds.
        return new EqualsBuilder()
                .appendSuper(super.equals(obj))
                .append(data, o.data)
                .isEquals();
    }

    public AdFormFieldContactInfoV2.Data getData() {
        return data;
    }

    @Override
    public int hashCode() {
        // The superclass hash is mixed in before data, matching the order used in equals.
        return new HashCodeBuilder(17, 37)
                .appendSuper(super.hashCode())
                .append(data)
                .toHashCode();
    }
}
