package se.bratato.api.models.response;

/**
 * The value of a AdFormFieldMoney field.
 */
public class FormFieldMoneyValue extends FormFieldDataValue<AdFormFieldMoney.Data> {
}
