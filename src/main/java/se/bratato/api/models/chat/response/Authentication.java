package se.bratato.api.models.chat.response;

/**
 * Response of POST /chat/auth: the token the chat connection signs in with.
 */
public class Authentication {

    private String token;

    public String getToken() {
        return token;
    }
}
