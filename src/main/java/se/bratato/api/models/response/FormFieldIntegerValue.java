package se.bratato.api.models.response;

/**
 * The value of an "integer" field.
 */
public class FormFieldIntegerValue extends FormFieldTextValue {
}
