/*
 * Request body for changing the password, carrying the current password alongside the new one,
 * both sent exactly as given.
 */
package se.bratato.api.models.request;

/**
 * Body of PUT /account/password.
 */
public class ChangePassword {

    private final String currentPassword;
    private final String password;

    public ChangePassword(String currentPassword, String password) {
        this.currentPassword = currentPassword;
        this.password = password;
    }
}
