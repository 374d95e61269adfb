package se.bratato.api.models.response;

/**
 * The value of a "description" field.
 */
public class FormFieldDescriptionValue extends FormFieldTextValue {
}
