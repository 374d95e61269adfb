/*
 * Request body holding a Profile and a Login, both fixed when built.
 */
package se.bratato.api.models.request;

public class Account {

    private final Profile profile;
    private final Login login;

    public Account(Profile profile, Login login) {
        this.profile = profile;
        this.login = login;
    }
}
