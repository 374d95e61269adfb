// Stands in for Google Sign-In's GoogleSignInClient (com.google.android.gms.auth.api.signin): the intent
// of Google's sign-in screen, which no app on this device answers.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInClient {
    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN")
                .putExtra("email", options.requestEmail)
                .putExtra("server_client_id", options.idTokenServerClientId);
    }
}
