package se.bratato;

import android.os.Handler;
import android.os.Looper;

/**
 * Tells the application when it comes to the foreground and when it leaves it. Activities report
 * their lifecycle here (activityCreated, activityResumed, activityPaused, activityDestroyed).
 * The app counts as in the foreground from the first resume until no activity has been resumed
 * for PAUSE_DELAY ms, or until the last activity is destroyed. Moving from one screen to the next
 * pauses one activity shortly before the next resumes, so the delay keeps that from counting.
 * Entering the foreground calls onAppStarted then onAppResumed; leaving it calls onAppPaused then
 * onAppStopped.
 */
public class AppManager {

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

    public AppManager(AppLifecycleListener listener) {
        this.listener = listener;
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
            activities = 0;
            handler.removeCallbacks(leaveForeground);
            leaveForeground.run();
        }
    }
}
