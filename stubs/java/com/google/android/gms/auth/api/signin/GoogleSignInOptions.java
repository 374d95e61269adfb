// Stands in for Google Sign-In's GoogleSignInOptions (com.google.android.gms.auth.api.signin): what the
// sign-in asks for (the email, an ID token for a server client id).
package com.google.android.gms.auth.api.signin;

/**
 * Only the email request and the ID-token client id are kept; the Play services builder also
 * offers scope, profile and id requests.
 */
public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(false, null);

    final boolean requestEmail;
    final String idTokenServerClientId;

    private GoogleSignInOptions(boolean requestEmail, String idTokenServerClientId) {
        this.requestEmail = requestEmail;
        this.idTokenServerClientId = idTokenServerClientId;
    }

    public static class Builder {
        private boolean requestEmail;
        private String idTokenServerClientId;

        public Builder(GoogleSignInOptions options) {
            requestEmail = options.requestEmail;
            idTokenServerClientId = options.idTokenServerClientId;
        }

        public Builder requestEmail() {
            requestEmail = true;
            return this;
        }

        public Builder requestIdToken(String serverClientId) {
            idTokenServerClientId = serverClientId;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(requestEmail, idTokenServerClientId);
        }
    }
}
