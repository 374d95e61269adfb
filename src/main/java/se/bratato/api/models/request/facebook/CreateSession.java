/*
 * Request body for signing in with a Facebook access token. The constructor wraps the token in a
 * private nested session object.
 */
package se.bratato.api.models.request.facebook;

/**
 * Body of POST /sessions/facebook: {"session": {"access_token"}}.
 */
public class CreateSession {

    private final Session session;

    public CreateSession(String accessToken) {
        this.session = new Session(accessToken);
    }

    private static class Session {

        private final String accessToken;

        Session(String accessToken) {
            this.accessToken = accessToken;
        }
    }
}
