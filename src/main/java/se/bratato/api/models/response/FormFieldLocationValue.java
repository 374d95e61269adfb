package se.bratato.api.models.response;

/**
 * The value of a "location" field (a location id).
 */
public class FormFieldLocationValue extends FormFieldTextValue {
}
