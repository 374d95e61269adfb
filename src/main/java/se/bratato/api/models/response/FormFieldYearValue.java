package se.bratato.api.models.response;

/**
 * The value of a "year" field.
 */
public class FormFieldYearValue extends FormFieldTextValue {
}
