/*
 * Sets up the whole app process: attachBaseContext wraps the base context with the stored locale
 * before onCreate runs, and onCreate then starts crash reporting, attribution, engagement push,
 * the HTTP base URL and headers, ad consent and remote config. The class is its own
 * activity-lifecycle callback and remembers the last started or resumed activity, so that ad
 * posted or edited events can open a checkout, promotion or confirmation screen on top of it. The
 * AppLifecycleListener callbacks drive a connectivity receiver, the chat connection and the
 * session subscriptions. The static connected flag and connectivitySubject are shared with the
 * rest of the app.
 */
package se.bratato;

import aa.LocaleHelper;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Pair;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.OnDeeplinkResponseListener;
import com.bugsnag.android.Bugsnag;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.inmobi.sdk.InMobiSdk;
import com.drarato.R;
import com.webengage.sdk.android.WebEngage;
import com.webengage.sdk.android.WebEngageActivityLifeCycleCallbacks;
import com.webengage.sdk.android.WebEngageConfig;
import com.webengage.sdk.android.actions.render.PushNotificationData;
import com.webengage.sdk.android.callbacks.PushNotificationCallbacks;

import io.reactivex.subjects.PublishSubject;

import i9.AppLocale;
import session.SessionManager;

import io.reactivex.Observable;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import chat.ChatRepository;

import io.reactivex.functions.Consumer;

import org.apache.commons.lang3.StringUtils;

import se.bratato.activity.PromotionActivity;
import se.bratato.activity.postedit.AppCheckoutActivity;
import se.bratato.activity.postedit.AppCheckoutConfirmationActivity;
import se.bratato.api.ApiWrapper;
import se.bratato.api.UserAgent;
import se.bratato.api.error.ErrorHandler;
import se.bratato.api.http.HttpRequest;
import se.bratato.api.models.request.PaymentStatus;
import se.bratato.api.models.response.AdProducts;
import se.bratato.api.models.response.PostAd;
import se.bratato.api.models.response.Session;
import se.bratato.dialog.UnpublishedAdConfirmationDialog;
import se.bratato.models.ProductFlow;
import se.bratato.push.PushManager;

import u0.AppInitializer;

import androidx.core.content.ContextCompat;

import z7.DeviceInfo;

public class BratatoApplication extends Application implements AppManager.AppLifecycleListener, Application.ActivityLifecycleCallbacks {
    /**
     * Set first in attachBaseContext to the raw base context, then replaced in onCreate by the
     * application context; static so code without a Context can reach it.
     */
    public static Context appContext;
    public static AppManager appManager;

    /**
     * Written only by onAppResumed (true) and onAppStopped (false), not by the connectivity
     * receiver; showPostEditFlow does nothing while it is false.
     */
    private static boolean connected;
    /**
     * Emits true only when a connectivity broadcast reports a network while a user is logged in,
     * and never emits false; a PublishSubject gives late subscribers no earlier value.
     */
    private static final PublishSubject<Boolean> connectivitySubject = PublishSubject.create();

    /**
     * Last activity passed to onActivityStarted or onActivityResumed; it is not cleared when that
     * activity stops or is destroyed.
     */
    private Activity currentActivity;
    /**
     * Created anew on each onAppStarted and unregistered in onAppPaused; null before the first
     * start.
     */
    private BroadcastReceiver connectivityReceiver;
    // What onAppStarted subscribes to, disposed in onAppStopped so each return to the foreground
    // subscribes once.
    private final CompositeDisposable appSubscriptions = new CompositeDisposable();

    /**
     * Clears every notification this app has posted; run on each resume.
     */
    private void cancelNotifications() {
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancelAll();
    }

    public static Observable<Boolean> getConnectivitySubject() {
        return connectivitySubject;
    }

    public static boolean isConnected() {
        return connected;
    }

    /**
     * Completion handler for the FCM token request: a failed task is ignored, and on success the
     * token string is handed to WebEngage as the push registration id.
     */
    private static void setPushRegistrationId(Task task) {
        if (!task.isSuccessful()) return;

        String token = (String) task.getResult();

        WebEngage.get().setRegistrationID(token);
    }

    /**
     * Decides which screen follows a post or edit by asking the API for the ad's products. If
     * products exist, one with a listing leads to checkout in the POST_EDIT flow and any other set
     * leads to the promotion screen. With no products, the confirmation screen opens directly with
     * PaymentStatus.SUCCESS, an empty JSONArray and 0d. Returns early while connected is false.
     */
    private void showPostEditFlow(final PostAd postAd) {
        if (!isConnected()) {
            return;
        }
        ApiWrapper.getAvailableProducts(postAd.getAd().getId())
                .subscribe(new Consumer<AdProducts>() {
                    @Override
                    public void accept(AdProducts adProducts) {
                        if (adProducts.hasProducts()) {
                            if (adProducts.getProducts().hasListing()) {
                                AppCheckoutActivity.start(
                                        currentActivity,
                                        postAd.getAd().getId(),
                                        postAd.getAd(),
                                        adProducts,
                                        postAd.getPaymentUrl(),
                                        ProductFlow.POST_EDIT
                                );
                            } else {
                                PromotionActivity.launch(currentActivity, postAd.getAd(), adProducts, true);
                            }
                        } else {
                            AppCheckoutConfirmationActivity.startWithToken(
                                    currentActivity,
                                    postAd.getAd(),
                                    true,
                                    PaymentStatus.SUCCESS,
                                    postAd.getAd().getId(),
                                    false,
                                    new JSONArray(),
                                    0d,
                                    false
                            );
                        }
                    }
                }, new ErrorHandler() {
                    @Override
                    protected void onCode(int code) {
                        super.onCode(code);
                        // An HTTP error code from the product lookup falls back to the
                        // unpublished-ad dialog, after the base handler has run.
                        UnpublishedAdConfirmationDialog.show(currentActivity, postAd.getAd().getId(), postAd);
                    }
                });
    }

    @Override
    public void onAppPaused() {
        // Chat is torn down only for a logged-in user, matching the login check before connect in
        // onAppStarted.
        if (SessionManager.INSTANCE.isLoggedIn()) {
            ChatRepository.INSTANCE.disconnect();
        }

        if (connectivityReceiver != null) {
            unregisterReceiver(connectivityReceiver);
        }
    }

    /**
     * Runs before onCreate: appContext gets the unwrapped base, while the context handed to the
     * framework is wrapped by LocaleHelper. AppInitializer.init is called only after super has
     * attached the wrapped context.
     */
    @Override
    protected void attachBaseContext(Context base) {
        //This method called before onCreate, on attach update appContext to base context
        appContext = base;

        //We need to get default locale
        Context newBase = LocaleHelper.wrapContext(base);
        super.attachBaseContext(newBase);
        AppInitializer.init(this);
    }

    /**
     * Marks the app online on each return to the foreground and clears its pending notifications;
     * the actual network state is not checked here.
     */
    @Override
    public void onAppResumed() {
        connected = true;
        cancelNotifications();
    }

    /**
     * Sets up foreground work: a connectivity receiver, an immediate chat connect for a logged-in
     * user, and three subscriptions held in appSubscriptions.
     */
    @Override
    public void onAppStarted() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        connectivityReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                    ConnectivityManager connectivityManager =
                            (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                    // No active network gives a null NetworkInfo, which counts as offline; a
                    // network that is still connecting counts as online.
                    boolean isConnected = networkInfo != null && networkInfo.isConnectedOrConnecting();

                    // Chat reconnects and connectivitySubject emits only for a logged-in user;
                    // losing the network sends nothing.
                    if (isConnected && SessionManager.INSTANCE.isLoggedIn()) {
                        ChatRepository.INSTANCE.connect();
                        connectivitySubject.onNext(true);
                    }
                }
            }
        };
        registerReceiver(connectivityReceiver, intentFilter);

        if (SessionManager.INSTANCE.isLoggedIn()) {
            ChatRepository.INSTANCE.connect();
        }

        // On each session change, chat reconnects if the new state is logged in; otherwise chat
        // data is synced and push registration runs again.
        appSubscriptions.add(SessionManager.INSTANCE.sessionChanges().subscribe(new Consumer<Pair<Session, Session>>() {
            @Override
            public void accept(Pair<Session, Session> sessionSessionPair) {
                if (SessionManager.INSTANCE.isLoggedIn()) {
                    ChatRepository.INSTANCE.connect();
                } else {
                    ChatRepository.INSTANCE.syncData();
                    PushManager.INSTANCE.registerForPush();
                }

            }
        }, new ErrorHandler()));

        // Posted and edited ad events are moved to the main thread before showPostEditFlow,
        // because it starts activities from currentActivity.
        appSubscriptions.add(SessionManager.INSTANCE.adPostedEvents()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Consumer<PostAd>() {
                    @Override
                    public void accept(PostAd postAd) {
                        showPostEditFlow(postAd);
                    }
                }).subscribe());

        appSubscriptions.add(SessionManager.INSTANCE.adEditedEvents()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Consumer<PostAd>() {
                    @Override
                    public void accept(PostAd postAd) {
                        showPostEditFlow(postAd);
                    }
                }).subscribe());
    }

    @Override
    public void onAppStopped() {
        // clear disposes the current subscriptions but, unlike dispose, leaves the composite
        // usable, so the next onAppStarted can add to it again.
        connected = false;
        appSubscriptions.clear();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        //Nothing to do here
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        //Nothing to do here
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Nothing to do here
    }

    /**
     * Both resume and start update currentActivity, which showPostEditFlow uses as the launch
     * context.
     */
    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        // Nothing to do here
    }

    @Override
    public void onActivityStarted(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Nothing to do here
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Reapplies the stored app locale to appContext after each system configuration change.
        LocaleHelper.applyLocale(
                BratatoApplication.appContext, AppLocale.INSTANCE.getLocale());
    }

    @Override
    public void onCreate() {
        // appContext, appManager and the lifecycle callbacks are set before any SDK starts.
        // HttpRequest's static BASE_URL and HEADERS are only filled in further down, so requests
        // made earlier would lack them.
        super.onCreate();

        appContext = getApplicationContext();

        appManager = new AppManager(this);
        registerActivityLifecycleCallbacks(this);

        Bugsnag.init(this, new com.bugsnag.android.Configuration(getResources().getString(R.string.bugsnag_token)));
        Bugsnag.setReleaseStage("release");

        AdjustConfig adjustConfig = new AdjustConfig(this, "YOUR_ADJUST_APP_TOKEN", AdjustConfig.ENVIRONMENT_PRODUCTION);
        adjustConfig.setOnDeeplinkResponseListener(new OnDeeplinkResponseListener() {
            @Override
            public boolean launchReceivedDeeplink(Uri uri) {
                // Returning true lets Adjust open the received deferred deep link itself.
                return true;
            }
        });

        if (!StringUtils.isEmpty("")) {
            adjustConfig.setDefaultTracker("");
        }

        Adjust.onCreate(adjustConfig);

        // WebEngage
        //Initialize the WebEngage SDK using WebEngageConfig.
        WebEngageConfig webEngageConfig = new WebEngageConfig.Builder()
                .setWebEngageKey("YOUR_WEBENGAGE_LICENSE_CODE")
                .setDebugMode(false)
                .setPushSmallIcon(R.drawable.icon_logo_notification)
                .setPushAccentColor(ContextCompat.getColor(this, R.color.primary_green))
                .build();
        WebEngage.engage(getApplicationContext(), webEngageConfig);
        //Track Application when it is launched
        registerActivityLifecycleCallbacks(new WebEngageActivityLifeCycleCallbacks(this, webEngageConfig));

        //Set the Push ID to be able to send target the user via push.
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(task -> BratatoApplication.setPushRegistrationId(task));

        // Register callback to modify incoming notification.
        WebEngage.registerPushNotificationCallback(new PushNotificationCallbacks() {
            @Override
            public PushNotificationData onPushNotificationReceived(Context context, PushNotificationData pushNotificationData) {
                // Every incoming engagement push is given the device's default notification sound
                // before it is shown.
                Uri defaultRingtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                pushNotificationData.setSound(defaultRingtoneUri);
                return pushNotificationData;
            }

            @Override
            public void onPushNotificationShown(Context context, PushNotificationData pushNotificationData) {

            }

            @Override
            public boolean onPushNotificationClicked(Context context, PushNotificationData pushNotificationData) {
                // Returning false leaves click handling to WebEngage.
                return false;
            }

            @Override
            public boolean onPushNotificationActionClicked(Context context, PushNotificationData pushNotificationData, String clickedButtonId) {
                return false;
            }

            @Override
            public void onPushNotificationDismissed(Context context, PushNotificationData pushNotificationData) {

            }
        });

        // The API base URL can be overridden through a JVM system property; otherwise the built-in
        // default is used.
        HttpRequest.BASE_URL = System.getProperty("bratato.api.url", "https://api.classifieds.example/v1/");
        HttpRequest.HEADERS.put("User-Agent", UserAgent.USER_AGENT);
        HttpRequest.HEADERS.put("Content-Type", "application/json");
        HttpRequest.HEADERS.put("Application-Name", "android");
        HttpRequest.HEADERS.put("Application-Version", String.valueOf(222));
        // DeviceInfo is given appContext, which was set at the top of onCreate.
        HttpRequest.HEADERS.put("Application-Identifier", DeviceInfo.getAppIdentifier(appContext));

        // Writes the normalized form of the saved locale back into AppLocale, so later reads get
        // the normalized value.
        AppLocale.INSTANCE.setLocale(LocaleHelper.normalizeLocale(AppLocale.INSTANCE.getLocale()));

        // inMobi Consent
        JSONObject consentObject = new JSONObject();
        // A JSONException from put is swallowed, leaving whichever keys were already set.
        try {
            consentObject.put("gdpr_consent_available", true);
            consentObject.put("gdpr", "0");
        } catch (JSONException e) {
        }

        String inmobi_key = "";

        // InMobi
        InMobiSdk.init(this, inmobi_key, consentObject);

        // firebase
        FirebaseRemoteConfig.getInstance().fetch().addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                // fetchAndActivate is called only after a successful fetch; it fetches again and
                // then activates the fetched values.
                if (task.isSuccessful()){
                    FirebaseRemoteConfig.getInstance().fetchAndActivate();
                }
            }
        });

    }
}
