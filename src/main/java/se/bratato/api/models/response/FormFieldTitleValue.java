package se.bratato.api.models.response;

/**
 * The value of a "title" field.
 */
public class FormFieldTitleValue extends FormFieldTextValue {
}
