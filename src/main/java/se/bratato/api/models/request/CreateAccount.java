package se.bratato.api.models.request;

/**
 * Body of POST /account: {"account": {"profile": {"name"}, "login": {"email", "password"}}}.
 */
public class CreateAccount {

    private final Account account;

    public CreateAccount(Account account) {
        this.account = account;
    }
}
