// Stands in for Google Sign-In's GoogleSignInAccount (com.google.android.gms.auth.api.signin): a chosen
// account's ID token. The stand-in GoogleSignIn never has one to give.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String idToken;

    GoogleSignInAccount(String idToken) {
        this.idToken = idToken;
    }

    public String getIdToken() {
        return idToken;
    }
}
