package ga;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

/**
 * A screen that runs Google sign-in for the views it hosts: one-tap for accounts already
 * authorized for the app, or the Google account picker, whose outcome goes to the callback.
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
