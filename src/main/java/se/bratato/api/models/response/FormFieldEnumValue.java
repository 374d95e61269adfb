package se.bratato.api.models.response;

/**
 * The value of an "enum" field (the chosen key).
 */
public class FormFieldEnumValue extends FormFieldTextValue {
}
