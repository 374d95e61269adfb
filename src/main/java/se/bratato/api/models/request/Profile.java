/*
 * Holds a single name, which is set once at construction and never changed.
 */
package se.bratato.api.models.request;

public class Profile {

    private final String name;

    public Profile(String name) {
        this.name = name;
    }
}
