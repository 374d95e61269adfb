package se.bratato.api;

/**
 * How an account is looked up in /existing_account; toString() is the query key.
 */
public enum LoginAccountType {
    EMAIL("email"),
    PHONE("phone");

    private final String key;

    LoginAccountType(String key) {
        this.key = key;
    }

    @Override
    public String toString() {
        return key;
    }
}
