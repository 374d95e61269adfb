package se.bratato;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * Tells the application when it comes to the foreground and when it leaves it, from the
 * lifecycle callbacks of its activities (an activity may also report itself through the
 * activity* methods; a second report of the same step changes nothing). The app counts as in the
 * foreground from the first resume until no activity has been resumed for PAUSE_DELAY ms, or
 * until the last activity is destroyed: moving from one screen to the next pauses one activity
 * shortly before the next resumes, so the delay keeps that from counting. Entering the
 * foreground calls onAppStarted then onAppResumed; leaving it calls onAppPaused then
 * onAppStopped.
 */
public class AppManager implements Application.ActivityLifecycleCallbacks {

    public interface AppLifecycleListener {
        void onAppStarted();

        void onAppResumed();

        void onAppPaused();

        void onAppStopped();
    }

    private static final long PAUSE_DELAY = 700;

    private final AppLifecycleListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable leaveForeground = new Runnable() {
        @Override
        public void run() {
            if (foreground) {
                foreground = false;
                listener.onAppPaused();
                listener.onAppStopped();
            }
        }
    };

    private int activities;
    private boolean foreground;

    public <A extends Application & AppLifecycleListener> AppManager(A application) {
        this.listener = application;
        application.registerActivityLifecycleCallbacks(this);
    }

    public void activityCreated() {
        activities++;
    }

    public void activityResumed() {
        handler.removeCallbacks(leaveForeground);
        if (!foreground) {
            foreground = true;
            listener.onAppStarted();
            listener.onAppResumed();
        }
    }

    public void activityPaused() {
        handler.removeCallbacks(leaveForeground);
        handler.postDelayed(leaveForeground, PAUSE_DELAY);
    }

    public void activityDestroyed() {
        activities--;
        if (activities <= 0) {
            // Posted, so an activity recreated for a configuration change resumes first and
            // cancels it.
            activities = 0;
            handler.removeCallbacks(leaveForeground);
            handler.post(leaveForeground);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activityCreated();
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        activityResumed();
    }

    @Override
    public void onActivityPaused(Activity activity) {
        activityPaused();
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activityDestroyed();
    }
}
