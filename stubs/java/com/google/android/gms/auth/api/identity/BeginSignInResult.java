// Stands in for Google Identity Services' BeginSignInResult (com.google.android.gms.auth.api.identity):
// the account picker to start. The stand-in SignInClient never finds an account, so none is made.
package com.google.android.gms.auth.api.identity;

import android.app.PendingIntent;

public class BeginSignInResult {
    private final PendingIntent pendingIntent;

    BeginSignInResult(PendingIntent pendingIntent) {
        this.pendingIntent = pendingIntent;
    }

    public PendingIntent getPendingIntent() {
        return pendingIntent;
    }
}
