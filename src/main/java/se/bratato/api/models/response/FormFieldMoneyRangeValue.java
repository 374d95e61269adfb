package se.bratato.api.models.response;

/**
 * The value of a AdFormFieldMoneyRange field.
 */
public class FormFieldMoneyRangeValue extends FormFieldDataValue<AdFormFieldMoneyRange.Data> {
}
