package se.bratato.api.models.response;

/**
 * The value of a AdFromFieldMoneyRange field.
 */
public class FormFieldMoneyRangeValue extends FormFieldDataValue<AdFromFieldMoneyRange.Data> {
}
