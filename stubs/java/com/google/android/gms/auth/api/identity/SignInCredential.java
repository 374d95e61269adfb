// Stands in for Google Identity Services' SignInCredential (com.google.android.gms.auth.api.identity):
// a chosen account's ID token. The stand-in SignInClient never has one to give.
package com.google.android.gms.auth.api.identity;

public class SignInCredential {
    private final String googleIdToken;

    SignInCredential(String googleIdToken) {
        this.googleIdToken = googleIdToken;
    }

    public String getGoogleIdToken() {
        return googleIdToken;
    }
}
