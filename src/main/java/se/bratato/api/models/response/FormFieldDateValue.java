package se.bratato.api.models.response;

/**
 * The value of a "date" field.
 */
public class FormFieldDateValue extends FormFieldTextValue {
}
