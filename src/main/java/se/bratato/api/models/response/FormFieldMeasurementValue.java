package se.bratato.api.models.response;

/**
 * The value of a AdFormFieldMeasurement field.
 */
public class FormFieldMeasurementValue extends FormFieldDataValue<AdFormFieldMeasurement.Data> {
}
