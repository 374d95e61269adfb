package se.bratato.api.models.response;

/**
 * The value of a "url" field.
 */
public class FormFieldUrlValue extends FormFieldTextValue {
}
