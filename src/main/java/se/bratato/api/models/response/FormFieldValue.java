package se.bratato.api.models.response;

/**
 * The value an ad has for one form field (type tag as in FormFieldValueDeserializer); the
 * subclasses carry the value in the shape of the matching AdFormField's data.
 */
public class FormFieldValue {

    private String key;
    private String type;

    public String getKey() {
        return key;
    }

    public String getType() {
        return type;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof FormFieldValue)) return false;
        FormFieldValue that = (FormFieldValue) o;
        return (key != null ? key.equals(that.key) : that.key == null)
                && (type != null ? type.equals(that.type) : that.type == null);
    }

    @Override
    public int hashCode() {
        return 31 * (key != null ? key.hashCode() : 0) + (type != null ? type.hashCode() : 0);
    }
}
