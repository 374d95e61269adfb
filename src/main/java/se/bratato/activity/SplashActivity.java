/*
 * Shows an animated logo, prepares app data and then opens the main screen that fits the launch
 * intent. playIntroAndOpen zips three one-shot sources: a background preload (locale, version
 * migrations, repository loads), a subject fired when the logo animation ends, and the deep link
 * parsed from the intent. Only after all three have emitted is the target intent built and
 * started, and this activity finished. Lifecycle callbacks report to the application's appManager
 * and to Adjust, and onNewIntent runs the same intro and routing again for the new intent.
 */
package se.bratato.activity;

import u0.AppInitializer;
import aa.LocaleHelper;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;

import com.adjust.sdk.Adjust;
import com.bugsnag.android.Bugsnag;
import com.drarato.R;

import i9.AppLocale;
import session.SessionManager;

import tracking.Analytics;
import tracking.EventTracker;
import tracking.TrackingEvents;

import cache.CacheRepository;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observable;

import category.CategoryRepository;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function3;

import se.bratato.BratatoApplication;
import se.bratato.activity.main.MainActivity;
import se.bratato.activity.main.Section;
import se.bratato.api.error.ErrorHandler;
import se.bratato.api.models.response.DeepLinkVoid;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;
import android.animation.AnimatorListenerAdapter;
import location.LocationRepository;
import deeplink.DeepLink;
import deeplink.DeepLinkSource;

public class SplashActivity extends Activity {

	static void migrate() {
		runVersionMigrations();
	}

	/**
	 * Compares the stored version code with two thresholds. Example: a stored 0 (nothing written
	 * yet) is below 72, so the legacy session migration runs; it also differs from 222, so the
	 * repositories are cleared, the session is notified and 222 is stored. A stored 222 skips both
	 * steps, and a stored 150 only clears and rewrites.
	 */
	private static void runVersionMigrations() {
		final SharedPreferences preferences = BratatoApplication.appContext.getSharedPreferences("preferencesName", MODE_PRIVATE);
		int lastVersionCode = preferences.getInt("versionKey", 0);
		if (lastVersionCode < 72) {
			SessionManager.INSTANCE.migrateFromLegacyVersion();
		}

		// Clear cached data whenever the stored version differs
		final int NEEDED_VERSION_CODE = 222;
		if (lastVersionCode != NEEDED_VERSION_CODE) {
			LocationRepository.INSTANCE.clear();
			CategoryRepository.INSTANCE.clear();
			CacheRepository.INSTANCE.clear();
			SessionManager.INSTANCE.onVersionChanged();
			// The new version is written only after clearing, so a run that stops before this line
			// clears again on the next launch.
			preferences.edit().putInt("versionKey", NEEDED_VERSION_CODE).apply();
		}
	}

	/**
	 * Each subscription schedules one run on the RxJava io scheduler, so this work happens off the
	 * main thread and once per subscriber. It emits one placeholder object and completes; the
	 * placeholder only tells the zip in playIntroAndOpen that preparation is done.
	 */
	public static Observable<Object> createPreloadObservable() {
		return Observable.create(new ObservableOnSubscribe<Object>() {

			@Override
			public void subscribe(ObservableEmitter<Object> emitter) {
				Schedulers.io().scheduleDirect(new Runnable() {
					@Override
					public void run() {
						final AppLocale appLocale = AppLocale.INSTANCE;
						appLocale.setLocale(LocaleHelper.toSupportedLocale(appLocale.getLocale()));
						SplashActivity.migrate();
						final AppInitializer appInitializer = AppInitializer.INSTANCE;
						final SessionManager sessionManager = SessionManager.INSTANCE;
						// Only repositories not yet loaded are added, so an empty list means all
						// three are loaded and nothing is merged.
						List loads = new ArrayList<>();
						final LocationRepository locationRepository = LocationRepository.INSTANCE;
						if (!locationRepository.isLoaded()) {
							loads.add(locationRepository.load());
						}
						final CategoryRepository categoryRepository = CategoryRepository.INSTANCE;
						if (!categoryRepository.isLoaded()) {
							loads.add(categoryRepository.load());
						}
						final CacheRepository cacheRepository = CacheRepository.INSTANCE;
						if (!cacheRepository.isLoaded()) {
							loads.add(cacheRepository.load());
						}
						if (!loads.isEmpty()) {
							// The merged loads are subscribed with no callbacks, so their results
							// are not observed here; the ready signal below follows as soon as
							// subscribe returns.
							Observable.merge(loads).subscribe();
						}
						emitter.onNext(new Object());
						emitter.onComplete();
					}
				});
			}
		});
	}

	/**
	 * After a 200 ms delay, the logo shrinks from twice its size to normal size while fading in
	 * over 500 ms, so the animation ends about 700 ms after start. Navigation waits for whichever
	 * is slowest: this animation, the preload or the deep link.
	 */
	void playIntroAndOpen(Intent intent) {
		final ImageView logo = findViewById(R.id.img_logo);
		logo.setAlpha(0f);
		final ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(logo, "scaleX", new float[] { 2f, 1f });
		final ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(logo, "scaleY", new float[] { 2f, 1f });
		final ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(logo, "alpha", new float[] { 0f, 1f });
		scaleXAnimator.setDuration(500);
		scaleYAnimator.setDuration(500);
		alphaAnimator.setDuration(500);
		final AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
		animatorSet.setStartDelay(200);
		animatorSet.playTogether(scaleXAnimator, scaleYAnimator, alphaAnimator);

		// The zip subscribes to this subject before animatorSet.start() is called below. This
		// order matters because a PublishSubject drops items sent before anyone subscribes.
		final PublishSubject subject = PublishSubject.create();
		Observable.zip(createPreloadObservable(), subject, DeepLinkSource.fromIntent(intent), new Function3<Object, Object, DeepLink, Intent>() {

			@Override
			public Intent apply(Object preloaded, Object introPlayed, DeepLink model) {
				// A null link or a DeepLinkVoid means there is no routable link, so the target
				// depends on onboarding state.
				if (model != null && !(model instanceof DeepLinkVoid)) {
					return MainActivity.createDeeplinkIntent(SplashActivity.this, model);
				}
				// The data goes on: MainActivity reads the password-reset and verification links from it.
				return (SessionManager.INSTANCE.isOnboarded() ? MainActivity.createSerpIntent(SplashActivity.this) : MainActivity.createIntroIntent(SplashActivity.this, Section.SETTINGS,
						true)).setData(intent.getData());
			}
		}).subscribe(new Consumer<Intent>() {

			@Override
			public void accept(Intent intent) {
				startActivity(intent);
				finish();
			}
		}, new ErrorHandler() {

			// If any of the three sources fails, the same onboarding-based screen opens, but
			// without the original intent data.
			@Override
			protected void onCode(int code) {
				Intent intent = SessionManager.INSTANCE.isOnboarded() ? MainActivity.createSerpIntent(SplashActivity.this) : MainActivity.createIntroIntent(SplashActivity.this, Section.SETTINGS,
						true);
				SplashActivity.this.startActivity(intent);
				SplashActivity.this.finish();
			}
		});

		animatorSet.addListener(new AnimatorListenerAdapter() {

			@Override
			public void onAnimationEnd(Animator animation) {
				// Removing the listener keeps the subject to a single item from this animation.
				animatorSet.removeAllListeners();
				subject.onNext(new Object());
				subject.onComplete();
			}
		});
		animatorSet.start();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BratatoApplication.appManager.activityCreated();
		Bugsnag.leaveBreadcrumb("Splash");
		setContentView(R.layout.activity_splash);
		playIntroAndOpen(getIntent());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		BratatoApplication.appManager.activityDestroyed();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// An open is tracked only when the intent names a notification type; a missing ad extra is
		// reported as an empty string.
		if (intent.hasExtra("notification_type")) {
			String type = intent.getStringExtra("notification_type");
			String extras = intent.getStringExtra("extras");
			String ad = "";
			if (intent.hasExtra("ad")) {
				ad = intent.getStringExtra("ad");
			}
			EventTracker.trackNotificationOpened(type, extras, "", ad);
		}
		// A new intent gets a new animation and a new zip, so routing is decided again from this
		// intent's deep link.
		playIntroAndOpen(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		BratatoApplication.appManager.activityPaused();
		Adjust.onPause();
	}

	/**
	 * Mirrors onPause. On every resume it also logs the Splash screen to both trackers, sends an
	 * app-open event, and sets the platform and language properties.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		BratatoApplication.appManager.activityResumed();
		Adjust.onResume();
		Analytics.trackScreen("Splash");
		EventTracker.trackScreen("Splash");
		TrackingEvents.trackEvent(TrackingEvents.EventType.APP_OPENED);
		TrackingEvents.registerSuperProperty(TrackingEvents.AppPlatform.PLATFORM);
		TrackingEvents.setProperty(TrackingEvents.Key.LANGUAGE_PREFERENCE, TrackingEvents.languageValue(AppLocale.INSTANCE.getLocale().toString()));
	}
}
