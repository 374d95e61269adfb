/*
 * Runs the onboarding screen, which lets the user pick an app locale, skip, post an ad or close,
 * and which tries Google sign-in in the background. On its first resume it starts One Tap sign-in
 * (request 2304), and a returned ID token is sent to SessionManager.loginWithGoogle. Skipping with
 * Google Play services available starts location detection in the base class, whose outcome comes
 * back through createLocationCallbacks. Posting an ad while logged out opens RegisterActivity
 * (request 2302), and onActivityResult sorts all three request codes. The caller gets RESULT_OK
 * when the intro completes, 1 on the post-ad path and RESULT_CANCELED on back.
 */
package se.bratato.activity;

import aa.LocaleHelper;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.bugsnag.android.Bugsnag;
import com.google.android.gms.auth.api.identity.BeginSignInRequest;
import com.google.android.gms.auth.api.identity.BeginSignInResult;
import com.google.android.gms.auth.api.identity.Identity;
import com.google.android.gms.auth.api.identity.SignInClient;
import com.google.android.gms.auth.api.identity.SignInCredential;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.drarato.R;

import ga.SignInFlow;

import location.LocationItem;
import location.LocationRepository;

import i9.AppLocale;
import session.SessionManager;

import tracking.Analytics;
import analytics.AnalyticsClient;
import analytics.AnalyticsDevice;
import tracking.EventTracker;
import tracking.TrackingEvents;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import se.bratato.BratatoApplication;
import se.bratato.api.error.ErrorHandler;
import se.bratato.api.models.response.SessionAccount;
import se.bratato.widget.LoadingButton;
import se.bratato.widget.LocalePicker;

import toast.Toast2;
import toast.ToastColor;

import dialog.LocationConsentDialog;

import localization.LocalizedText;

public class IntroActivity extends r8.OnboardingActivity {
  private LoadingButton postAdButton;
  /**
   * Guards onResume so One Tap is offered only once per activity instance; a recreated activity
   * starts at false and asks again.
   */
  private boolean signInRequested;
  private SignInClient signInClient;
  private GoogleSignInClient googleSignInClient;
  private BeginSignInRequest beginSignInRequest;
  /**
   * Set by startGoogleSignIn and read when result 2303 arrives; it stays null if no Google sign-in
   * was started on this instance.
   */
  private SignInFlow.Callback signInCallback;

  /**
   * Must run before startOneTapSignIn uses signInClient and beginSignInRequest; onCreate calls it
   * before onResume can start the flow. Filtering by authorized accounts means One Tap offers only
   * accounts that have already signed in to this app.
   */
  private void initOneTapSignIn() {
    signInClient = Identity.getSignInClient(this);
    beginSignInRequest =
        BeginSignInRequest.builder()
            .setGoogleIdTokenRequestOptions(
                BeginSignInRequest.GoogleIdTokenRequestOptions.builder()
                    .setSupported(true)
                    .setServerClientId("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com")
                    .setFilterByAuthorizedAccounts(true)
                    .build())
            .build();
  }

  /**
   * Builds the client whose sign-in intent startGoogleSignIn launches with request 2303, asking
   * for the email and an ID token for the server client id.
   */
  private void initGoogleSignIn() {
    googleSignInClient = GoogleSignIn.getClient(this, new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
        .requestEmail()
        .requestIdToken("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com")
        .build());
  }

  /**
   * Called only after a successful Google login from One Tap: it toasts a greeting with the market
   * and profile name, then records the login.
   */
  private void showLoginSuccess(SessionAccount sessionAccount) {
    String msg = LocalizedText.format(
        R.string.login_notification_success,
        "market",
        getString(R.string.market),
        "name",
            sessionAccount.getAccount().getProfile().getName());

    SpannableString spannableString = new SpannableString(msg);
    // Bolds from the start up to and including the first "!": for "Welcome Ana!" the end is 11 + 1
    // = 12. With no "!", indexOf gives -1, the end is 0, and the span covers nothing.
    spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, msg.indexOf("!") + 1, 0);
    new Toast2(BratatoApplication.appContext, ToastColor.YELLOW).show(spannableString);

    TrackingEvents.trackLogin(sessionAccount, TrackingEvents.LoginChannel.LOGIN_CHANNEL_GOOGLE);
  }

  public static Intent createIntent(Activity activity) {
    return new Intent(activity, IntroActivity.class);
  }

  /**
   * Every path that finishes the intro normally ends here, marking it done in SessionManager
   * before returning RESULT_OK.
   */
  private void completeIntro() {
    SessionManager.INSTANCE.setIntroCompleted(true);
    setResult(Activity.RESULT_OK);
    finish();
  }

  /**
   * Strings come from LocaleHelper's wrapped resources so the labels follow the app locale;
   * onLocaleChanged calls this again to rebind all texts and listeners.
   */
  private void setupViews() {
    Resources localeResources = LocaleHelper.wrapContext(this).getResources();

    LocalePicker localePicker = findViewById(R.id.intro_locale_picker);
    localePicker.setLocales(LocaleHelper.toMap(AppLocale.INSTANCE.getLocales()), new LocalePicker.OnLocaleSelectedListener() {
      @Override
      public void onLocaleSelected(final String locale) {
        Analytics.trackEvent("Setup", "Locale", locale);
        // The picker is disabled right after a pick, so a second pick cannot start while this
        // locale is being applied.
        localePicker.setEnabled(false);
        AppLocale.INSTANCE.setLocale(locale);
        TrackingEvents.setProperty(TrackingEvents.Key.LANGUAGE_PREFERENCE, TrackingEvents.languageValue(locale));
      }
    });

    final LoadingButton button = findViewById(R.id.intro_find_ads);
    button.setText(localeResources.getString(R.string.intro_may_be_later));
    button.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(final View v) {
        Analytics.trackEvent("Setup", "Later");
        EventTracker.trackEvent("Setup", "Later");
        // With Play services available, the button shows loading and detectLocation runs; the
        // intro then ends in one of the location callbacks. Otherwise the intro completes at once.
        int playServicesStatus = GoogleApiAvailability.getInstance()
            .isGooglePlayServicesAvailable(getContext());
        if (playServicesStatus == ConnectionResult.SUCCESS) {
          button.setLoading(true);
          localePicker.setEnabled(false);
          detectLocation();
        } else {
          completeIntro();
          overridePendingTransition(0, R.anim.slide_out_bottom);
        }
      }
    });

    postAdButton = findViewById(R.id.intro_post_ad);
    postAdButton.setText(localeResources.getString(R.string.intro_post_ad));
    postAdButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(final View v) {
        Map<TrackingEvents.EventParam,Object> map = new HashMap<TrackingEvents.EventParam, Object>();
        map.put(TrackingEvents.EventParam.LANGUAGE, AnalyticsDevice.getLanguage());
        map.put(TrackingEvents.EventParam.PAGE, "Onboarding");
        TrackingEvents.trackEvent(TrackingEvents.EventType.POST_AD_CLICK, map);
        new AnalyticsClient(BratatoApplication.appContext).logEvent(AnalyticsClient.AnalyticsEvent.AD_POST_TAP_ON_BOARDING);
        Analytics.trackEvent("Setup", "PostAd");
        EventTracker.trackEvent("Setup", "PostAd");
        // A logged-in user leaves with result code 1, the same code the 2302 branch of
        // onActivityResult sets after a successful login.
        if (SessionManager.INSTANCE.isLoggedIn()) {
          setResult(1);
          finish();
        } else {
          // The button stays loading and disabled until the 2302 result arrives; only a failed or
          // cancelled login turns it back on.
          postAdButton.setLoading(true);
          postAdButton.setEnabled(false);
          startActivityForResult(
                RegisterActivity.createIntentWithTitle(
                  getContext(),
                  false,
                  getString(R.string.sign_in_post_ad_title_swap),
                  getString(R.string.login_to_post_and_track_ad),
                  getString(R.string.login_to_post_and_track_ad),
                  getString(R.string.login_to_post_and_track_ad)
              ), 2302
          );
          // Passing 0 for both animations shows RegisterActivity without a transition.
          overridePendingTransition(0, 0);
          Map<TrackingEvents.EventParam,Object> mapPostAdLogin = new HashMap<TrackingEvents.EventParam, Object>();
          mapPostAdLogin.put(TrackingEvents.EventParam.LANGUAGE, AnalyticsDevice.getLanguage());
          TrackingEvents.trackEvent(TrackingEvents.EventType.POST_AD_LOGIN_PAGE, mapPostAdLogin);
          new AnalyticsClient(BratatoApplication.appContext).logEvent(AnalyticsClient.AnalyticsEvent.AD_POST_LOGIN);
        }
      }
    });

    View closeButton = findViewById(R.id.intro_close);
    closeButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Analytics.trackEvent("Setup", "Close");
        EventTracker.trackEvent("Setup", "Close");
        completeIntro();
        overridePendingTransition(0, R.anim.slide_out_bottom);
      }
    });
    button.addExtraViews(postAdButton, closeButton);

    ((TextView) findViewById(R.id.start_making_money)).setText(localeResources.getString(R.string.intro_make_money));
    ((TextView) findViewById(R.id.have_something_to_sell)).setText(localeResources.getString(R.string.intro_have_something_to_sell));
  }

  /**
   * Plays R.anim.scale_up for 400 ms with deceleration, starting after delay milliseconds.
   */
  private void animateScaleUp(View view, int delay) {
    Animation animation = AnimationUtils.loadAnimation(this, R.anim.scale_up);
    animation.setInterpolator(new DecelerateInterpolator());
    animation.setDuration(400);
    animation.setStartOffset(delay);
    view.startAnimation(animation);
  }

  /**
   * Moves the view along x from -startPoint pixels to its place over 400 ms, overshooting slightly
   * before it settles.
   */
  private void animateSlideIn(View view, int delay, float startPoint) {
    Animation animation = new TranslateAnimation(-startPoint, 0, 0, 0);
    animation.setInterpolator(new OvershootInterpolator());
    animation.setDuration(400);
    animation.setStartOffset(delay);
    view.startAnimation(animation);
  }

  /**
   * Reads the One Tap credential from the 2304 result. A null ID token does nothing; otherwise the
   * login result is toasted through showLoginSuccess, or its error goes to ErrorHandler.
   */
  private void handleSignInIntent(Intent data) {
    try {
      SignInCredential credential = signInClient.getSignInCredentialFromIntent(data);
      String idToken = credential.getGoogleIdToken();
      if (idToken != null) {
        SessionManager.INSTANCE
            .loginWithGoogle(idToken)
            .subscribe(
                sessionAccount -> showLoginSuccess(sessionAccount),
                new ErrorHandler(
                ));
      }
    } catch (ApiException e) {
      // Cancelled and network errors both show the no-connection message; every other status shows
      // the unknown-error message.
      switch (e.getStatusCode()) {
        case CommonStatusCodes.CANCELED:
        case CommonStatusCodes.NETWORK_ERROR:
          new Toast2(BratatoApplication.appContext).show(R.string.default_notification_no_internet_connection);
          break;
        default:
          new Toast2(BratatoApplication.appContext).show(R.string.error_unknown_error);
          break;
      }
    }
  }

  /**
   * Google sign-in result (2303). The account, or the failure, goes to the stored callback, if one
   * is set: an activity recreated while the sign-in screen was open has none.
   */
  private void handleGoogleSignInTask(Task<GoogleSignInAccount> task) {
    try {
      GoogleSignInAccount account = task.getResult(ApiException.class);
      if (signInCallback != null) {
        signInCallback.onSuccess(account);
      }
    } catch (ApiException e) {
      if (signInCallback != null) {
        signInCallback.onFailure();
      }
    }
  }

  @Override
  protected void onLocaleChanged(final Locale newLocale) {
    super.onLocaleChanged(newLocale);
    setupViews();
  }

  @Override
  public void startOneTapSignIn() {
    // Skipped when already logged in. A failure from beginSignIn is given an empty listener, so
    // the screen stays as it is with no message.
    if (!SessionManager.INSTANCE.isLoggedIn()) {
      signInClient
          .beginSignIn(beginSignInRequest)
          .addOnSuccessListener(this, new OnSuccessListener<BeginSignInResult>() {
            @Override
            public void onSuccess(BeginSignInResult result) {
              try {
                // Request code 2304 routes the One Tap result to the 2304 branch of
                // onActivityResult.
                startIntentSenderForResult(
                    result.getPendingIntent().getIntentSender(), 2304, null, 0, 0, 0);
              } catch (IntentSender.SendIntentException e) {
                // ignore
              }
            }
          })
          .addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
            }
          });
    }
  }

  @Override
  public void startGoogleSignIn(SignInFlow.Callback callback) {
    // The callback is stored before launch so handleGoogleSignInTask or the cancel branch can
    // reach it when the result returns.
    signInCallback = callback;
    Intent signInIntent = googleSignInClient.getSignInIntent();
    startActivityForResult(signInIntent, 2303);
  }

  @Override
  protected r8.OnboardingActivity.LocationCallbacks createLocationCallbacks() {
    return new r8.OnboardingActivity.LocationCallbacks() {
      @Override
      public void onClosed() {
        completeIntro();
      }

      @Override
      public void onLocationFound(float latitude, float longitude) {
        // The first nearby node becomes the stored location; with no nodes the location is set to
        // null and the intro still completes.
        List<LocationItem.LocationNode> nodes = LocationRepository.INSTANCE.findNearby(latitude, longitude);
        if (nodes.isEmpty()) {
          Analytics.trackEvent("Setup", "ToFind");
          SessionManager.INSTANCE.setLocation(null);
        } else {
          Analytics.trackEvent("Setup", "AutoSelection");
          SessionManager.INSTANCE.setLocation(nodes.get(0));
        }
        completeIntro();
      }

      @Override
      public void onLocationDisabled() {
        Analytics.trackEvent("Setup", "GPSDisabled");

        LocationConsentDialog dialog = new LocationConsentDialog();
        dialog.setCallback(new LocationConsentDialog.ConsentCallback() {
          @Override
          public void onNotNow() {
            Analytics.trackEvent("Setup", "NotNow");
            completeIntro();
          }

          @Override
          public void onOpenSettings() {
            Analytics.trackEvent("Setup", "OpenSettings");
            Intent settingsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivity(settingsIntent);
          }
        });
        dialog.show(getSupportFragmentManager(), "locationDetectionConsentDialog");
      }

      @Override
      public void onLocationUnavailable() {
        completeIntro();
      }

      @Override
      public void onOtherReason() {
        Analytics.trackEvent("Setup", "Other");
        completeIntro();
      }
    };
  }

  @Override
  public void setContentView(final int layoutResID) {
    super.setContentView(layoutResID);
  }

  @Override
  protected String getScreenName() {
    return "Setup";
  }

  @Override
  protected void onActivityResult(final int requestCode, final int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    switch (requestCode) {
      case 2302:
        // Both RESULT_OK and 1 count as a successful login here. Either one marks the intro done
        // and passes 1 back to the caller.
        if (resultCode == Activity.RESULT_OK || resultCode == 1) {
          SessionManager.INSTANCE.setIntroCompleted(true);
          setResult(1);
          finish();
        } else {
          postAdButton.setLoading(false);
          postAdButton.setEnabled(true);
        }
        break;
      case 2303:
        // A cancel reaches only the callback's onCancel; any other result is parsed into a task,
        // whose failure the callback receives as onFailure.
        if (resultCode == Activity.RESULT_CANCELED) {
          if (signInCallback != null) {
            signInCallback.onCancel();
          }
        } else {
          Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
          handleGoogleSignInTask(task);
        }
        break;
      case 2304:
        if (resultCode == Activity.RESULT_CANCELED) {
          break;
        }
        // Any non-cancelled One Tap result marks the intro done before the credential is read,
        // even if reading it then fails. This branch does not finish the activity.
        SessionManager.INSTANCE.setIntroCompleted(true);
        handleSignInIntent(data);
        break;
    }
  }

  @Override
  public void onBackPressed() {
    // Back sets RESULT_CANCELED without marking the intro completed.
    setResult(Activity.RESULT_CANCELED);
    super.onBackPressed();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bugsnag.setContext("Setup");
    setContentView(R.layout.activity_intro);
    // When the base class's timeout of 15 fires, the intro completes as if skipped.
    setTimeout(15, new r8.OnboardingActivity.TimeoutCallback() {
      @Override
      public void onTimeout() {
        Analytics.trackEvent("Setup", "Timeout");
        completeIntro();
      }
    });
    setupViews();

    animateScaleUp(findViewById(R.id.intro_circle_base), 500);
    // Converts 280 units at 160 per inch into pixels along x: at an xdpi of 480 the bag starts 480
    // * 280 / 160 = 840 px to the left.
    animateSlideIn(findViewById(R.id.intro_money_bag), 900, getResources().getDisplayMetrics().xdpi * 280 / 160);
    animateSlideIn(findViewById(R.id.intro_money), 1300, getResources().getDisplayMetrics().xdpi * 320 / 160);

    // Both clients are built here, after the views, so they exist when onResume first calls
    // startOneTapSignIn.
    initOneTapSignIn();
    initGoogleSignIn();
  }

  @Override
  protected void onResume() {
    super.onResume();
    Analytics.trackScreen("Setup");
    EventTracker.trackScreen("Setup");
    TrackingEvents.trackScreen("Setup");
    if (!signInRequested) {
      signInRequested = true;
      startOneTapSignIn();
    }
  }
}
