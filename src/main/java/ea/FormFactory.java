/*
 * Maps each server form field to its input field by checking its model class in turn, keeping the
 * input order. Both public entry points reach one private loop; only the whole-form entry can
 * switch on buy now, and then only for the field with id "price". Fields matching none of the
 * checked classes produce no input field, so the result can be shorter than the form's list.
 */
package ea;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import se.bratato.api.models.response.AdForm;
import se.bratato.api.models.response.AdFormField;
import se.bratato.api.models.response.AdFormFieldEnum;
import se.bratato.api.models.response.AdFormFieldMeasurement;
import se.bratato.api.models.response.AdFormFieldMoney;
import se.bratato.api.models.response.AdFormFieldMulti;
import se.bratato.api.models.response.AdFormFieldText;
import se.bratato.api.models.response.AdFormFieldTree;
import se.bratato.api.models.response.AdFormFieldMoneyRange;

/**
 * Builds the input fields of an ad form, in the form's order. The price of a form that offers
 * buy now is a BuyNowField. Contact fields (CONTACT_INFO_V2) are left out: the screen has its own
 * contact panel.
 */
public final class FormFactory {

    private FormFactory() {
    }

    public static List<FormField> createFields(AdForm form, Context context, FieldContext fieldContext) {
        // isBuyNow is checked first, so getBuyNow is only read when the form offers buy now.
        return createFields(form.getFields(), context, fieldContext, form.isBuyNow() && form.getBuyNow().hasOptInEligible());
    }

    /**
     * Fields given without their form (a step or section of one), so without buy now.
     */
    public static List<FormField> createFields(List<AdFormField> formFields, Context context, FieldContext fieldContext) {
        return createFields(formFields, context, fieldContext, false);
    }

    private static List<FormField> createFields(List<AdFormField> formFields, Context context, FieldContext fieldContext,
                                                boolean buyNow) {
        final List<FormField> fields = new ArrayList<>();
        for (AdFormField field : formFields) {
            // Each field takes the first matching branch; an unmatched field, such as a contact
            // field, adds nothing.
            if (field instanceof AdFormFieldMoney) {
                // Only the money field whose id is "price" becomes a BuyNowField; other money
                // fields stay plain amounts. Writing "price".equals also copes with a null id.
                fields.add(buyNow && "price".equals(field.getId())
                        ? new BuyNowField(context, (AdFormFieldMoney) field, fieldContext)
                        : new AmountField(context, (AdFormFieldMoney) field, fieldContext));
            } else if (field instanceof AdFormFieldMeasurement) {
                fields.add(new AmountField(context, (AdFormFieldMeasurement) field, fieldContext));
            } else if (field instanceof AdFormFieldEnum) {
                fields.add(new ChoiceField(context, (AdFormFieldEnum) field, fieldContext));
            } else if (field instanceof AdFormFieldMulti) {
                fields.add(new ExtraField(context, (AdFormFieldMulti) field));
            } else if (field instanceof AdFormFieldTree) {
                fields.add(new TreeField(context, (AdFormFieldTree) field, fieldContext));
            } else if (field instanceof AdFormFieldMoneyRange) {
                // RangeField is the one field type built without the FieldContext.
                fields.add(new RangeField(context, (AdFormFieldMoneyRange) field));
            } else if (field instanceof AdFormFieldText) {
                fields.add(new TextField(context, (AdFormFieldText) field, fieldContext));
            }
        }
        return fields;
    }
}
