package se.bratato.api.models.request;

/**
 * Body of POST /sessions (sign in with email): {"login": {"email", "password"}}.
 */
public class CreateSession {

    private final Login login;

    public CreateSession(Login login) {
        this.login = login;
    }
}
