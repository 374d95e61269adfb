package ga;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

/**
 * A screen that can sign the user in with Google: the one-tap prompt, which offers the accounts
 * already used with the app, or the full Google account chooser, which reports to a Callback.
 */
public interface SignInFlow {

    interface Callback {
        void onSuccess(GoogleSignInAccount account);

        void onFailure();

        void onCancel();
    }

    void startOneTapSignIn();

    void startGoogleSignIn(Callback callback);
}
