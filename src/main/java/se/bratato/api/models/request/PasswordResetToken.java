package se.bratato.api.models.request;

/**
 * Body of POST /password_resets: the email to send the reset link to.
 */
public class PasswordResetToken {

    private final String email;

    public PasswordResetToken(String email) {
        this.email = email;
    }
}
