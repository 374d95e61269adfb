package se.bratato.api.models.response;

/**
 * How the account signs in: its email.
 */
public class Login {

    private String email;

    public String getEmail() {
        return email;
    }
}
