package se.bratato.api.models.request.property;

import java.util.Objects;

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
        return Objects.equals(key, that.key) && Objects.equals(value, that.value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(key, value);
    }
}
