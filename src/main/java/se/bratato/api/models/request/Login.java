package se.bratato.api.models.request;

/**
 * Email and password, for a new account or a session.
 */
public class Login {

    private final String email;
    private final String password;

    public Login(String email, String password) {
        this.email = email;
        this.password = password;
    }
}
