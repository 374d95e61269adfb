/*
 * Connects two sign-in buttons to Google and Facebook and turns each service's token into an API
 * session. attach sets up both buttons. A Google tap goes through signInWithGoogle, which gets an
 * account chooser from Google and opens it through the activity's result registry. Facebook
 * answers through a callback registered on the LoginManager. Both paths end in login, which
 * subscribes to the SessionManager request, or else in failed or a plain onCancel, so the caller
 * hears the outcome only through LoginCallback.
 */
package sociallogin;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;
import androidx.activity.result.contract.ActivityResultContracts;

import com.drarato.R;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.identity.BeginSignInRequest;
import com.google.android.gms.auth.api.identity.Identity;
import com.google.android.gms.auth.api.identity.SignInClient;
import com.google.android.gms.common.api.ApiException;

import java.util.Arrays;
import java.util.List;

import io.reactivex.Observable;

import se.bratato.api.models.response.SessionAccount;

import session.SessionManager;

import toast.Toast2;

/**
 * The "continue with Google" and "continue with Facebook" buttons of a sign-in screen. Each asks
 * its sign-in service for an account, then signs in to the API with the token the service gives
 * (SessionManager.loginWithGoogle / loginWithFacebook).
 */
public final class SocialLoginHelper {

    /**
     * Tells the caller how a sign-in attempt ended; onSuccess gets the account the API returned
     * for the service's token.
     */
    public interface LoginCallback {
        void onSuccess(SessionAccount sessionAccount);

        /** No account was chosen, or signing in with it failed (a toast says so). */
        void onCancel();
    }

    private static final String TAG = "SocialLoginHelper";
    private static final String SERVER_CLIENT_ID = "YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com";
    /**
     * The read permissions asked of Facebook on every tap: the email address and the public
     * profile.
     */
    private static final List<String> FACEBOOK_PERMISSIONS = Arrays.asList("email", "public_profile");

    private SocialLoginHelper() {
    }

    /** Wires the sign_in_google_login_button and sign_in_facebook_login_button under root. */
    public static void attach(final Activity activity, View root, final LoginCallback callback) {
        // Each tap starts a new Google request; the activity must be a ComponentActivity, since
        // signInWithGoogle casts it to reach the result registry.
        root.findViewById(R.id.sign_in_google_login_button).setOnClickListener(v -> signInWithGoogle(activity, callback));

        // Facebook reports the login outcome to the callback registered on this CallbackManager.
        final CallbackManager callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                // The Facebook access token's string is what the API session is opened with; its
                // result goes through login like Google's.
                login(activity, SessionManager.INSTANCE.loginWithFacebook(result.getAccessToken().getToken()), callback);
            }

            @Override
            public void onCancel() {
                // A closed Facebook dialog reaches the caller with no toast, unlike onError, which
                // goes through failed.
                callback.onCancel();
            }

            @Override
            public void onError(FacebookException error) {
                failed(activity, error, callback);
            }
        });
        // Asks Facebook for the two read permissions; the outcome arrives in the callback
        // registered above.
        root.findViewById(R.id.sign_in_facebook_login_button).setOnClickListener(
                v -> LoginManager.getInstance().logInWithReadPermissions(activity, FACEBOOK_PERMISSIONS));
    }

    /**
     * Google's account chooser (any account on the device) answers through the activity's result
     * registry, so the screen needs no onActivityResult for it.
     */
    private static void signInWithGoogle(final Activity activity, final LoginCallback callback) {
        final SignInClient client = Identity.getSignInClient(activity);
        // The ID token is requested for the server's client id, so the API can check the token it
        // is handed.
        BeginSignInRequest request = BeginSignInRequest.builder()
                .setGoogleIdTokenRequestOptions(BeginSignInRequest.GoogleIdTokenRequestOptions.builder()
                        .setSupported(true)
                        .setServerClientId(SERVER_CLIENT_ID)
                        .setFilterByAuthorizedAccounts(false)
                        .build())
                .build();
        // beginSignIn only prepares the chooser: success yields a PendingIntent to show, while
        // failure ends the attempt as a cancel with no toast.
        client.beginSignIn(request)
                .addOnSuccessListener(activity, result -> {
                    // A one-element array lets the answer lambda reach the launcher that register
                    // returns, which is only known once register has returned.
                    final ActivityResultLauncher<?>[] launcher = new ActivityResultLauncher<?>[1];
                    ActivityResultLauncher<IntentSenderRequest> chooser = ((ComponentActivity) activity).getActivityResultRegistry()
                            .register("google_sign_in", new ActivityResultContracts.StartIntentSenderForResult(), answer -> {
                                // The registration lasts for one answer only, so the next tap can
                                // register the same "google_sign_in" key again.
                                launcher[0].unregister();
                                try {
                                    // Reading the credential can throw ApiException; both that and
                                    // a missing token count as a cancel with no toast.
                                    String idToken = client.getSignInCredentialFromIntent(answer.getData()).getGoogleIdToken();
                                    if (idToken == null) {
                                        callback.onCancel();
                                    } else {
                                        login(activity, SessionManager.INSTANCE.loginWithGoogle(idToken), callback);
                                    }
                                } catch (ApiException e) {
                                    callback.onCancel();
                                }
                            });
                    // Stored before launch, so launcher[0] is already set when the answer arrives.
                    launcher[0] = chooser;
                    chooser.launch(new IntentSenderRequest.Builder(result.getPendingIntent().getIntentSender()).build());
                })
                .addOnFailureListener(activity, e -> callback.onCancel());
    }

    /**
     * onSuccess gets each account the request emits; any error goes through failed, which logs it,
     * shows a toast and cancels.
     */
    private static void login(Activity activity, Observable<SessionAccount> request, LoginCallback callback) {
        request.subscribe(callback::onSuccess, error -> failed(activity, error, callback));
    }

    /**
     * The shared end of a failed attempt: it logs the cause, shows the generic error toast in red
     * (Toast2's default), then calls onCancel.
     */
    private static void failed(Activity activity, Throwable error, LoginCallback callback) {
        Log.w(TAG, "Social login failed", error);
        new Toast2(activity).show(R.string.error_unknown_error);
        callback.onCancel();
    }
}
