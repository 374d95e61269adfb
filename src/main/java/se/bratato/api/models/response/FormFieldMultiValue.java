package se.bratato.api.models.response;

/**
 * The value of a AdFormFieldMulti field.
 */
public class FormFieldMultiValue extends FormFieldDataValue<AdFormFieldMulti.Data> {
}
