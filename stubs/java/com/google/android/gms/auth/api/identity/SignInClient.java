// Stands in for Google Identity Services' SignInClient (com.google.android.gms.auth.api.identity): one-tap
// sign-in finds no account, and no credential comes back.
package com.google.android.gms.auth.api.identity;

import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class SignInClient {
    SignInClient() {
    }

    public Task<BeginSignInResult> beginSignIn(BeginSignInRequest request) {
        return Tasks.forException(new ApiException(CommonStatusCodes.CANCELED, "no account chosen"));
    }

    public SignInCredential getSignInCredentialFromIntent(Intent data) throws ApiException {
        throw new ApiException(CommonStatusCodes.CANCELED, "no account chosen");
    }
}
