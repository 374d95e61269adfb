package se.bratato.api.models.request.property;

/**
 * One filled-in form field sent with an ad or a job-seeker profile: the field's key and its value
 * (a string, number, list or nested object, written as JSON as it is).
 */
public class Property {

    private final String key;
    private final Object value;

    public Property(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public Object getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Property)) return false;
        Property that = (Property) o;
        return key != null ? key.equals(that.key) && (value != null ? value.equals(that.value) : that.value == null)
                : that.key == null && (value != null ? value.equals(that.value) : that.value == null);
    }

    @Override
    public int hashCode() {
        return 31 * (key != null ? key.hashCode() : 0) + (value != null ? value.hashCode() : 0);
    }
}
