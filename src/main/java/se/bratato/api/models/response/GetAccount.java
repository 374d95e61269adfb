package se.bratato.api.models.response;

/**
 * Response of GET /account (and of a phone verification while signed in).
 */
public class GetAccount {

    private Account account;

    public Account getAccount() {
        return account;
    }
}
