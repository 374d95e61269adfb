package se.bratato.api.models.response;

/**
 * The value of a "size" field.
 */
public class FormFieldSizeValue extends FormFieldTextValue {
}
