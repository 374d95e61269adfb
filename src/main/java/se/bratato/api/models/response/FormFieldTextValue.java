package se.bratato.api.models.response;

/**
 * A single typed-in value ("text"); the other single-value types extend it.
 */
public class FormFieldTextValue extends FormFieldDataValue<AdFormFieldText.Data> {
}
