// Stands in for Google Identity Services' Identity (com.google.android.gms.auth.api.identity), a sign-in
// service: its client answers that no account was chosen.
package com.google.android.gms.auth.api.identity;

import android.content.Context;

public final class Identity {
    private Identity() {
    }

    public static SignInClient getSignInClient(Context context) {
        return new SignInClient();
    }
}
