/*
 * Immutable value holding a sender's name, email and message text; all three are fixed at
 * construction.
 */
package se.bratato.api.models.request;

/**
 * One message to customer support.
 */
public class SupportRequest {

    private final String name;
    private final String email;
    private final String message;

    public SupportRequest(String name, String email, String message) {
        this.name = name;
        this.email = email;
        this.message = message;
    }
}
