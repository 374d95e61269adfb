package start;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import apistub.ApiServer;
import session.SessionManager;

/**
 * Base of the tests that run the app against the API stand-in: one stand-in per test class on
 * 127.0.0.1, which BratatoApplication is pointed at.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTest {

    protected static ApiServer api;

    @BeforeClass
    public static void startApi() {
        api = ApiServer.start(0);
        System.setProperty("bratato.api.url", api.url());
    }

    @AfterClass
    public static void stopApi() {
        api.stop();
    }

    /**
     * Opens a link on the app's own host (path after it) as one opened from outside, in an app
     * that ran before and is onboarded: a first run's migration (SplashActivity) drops the session.
     */
    protected static Intent link(String path) {
        Application app = RuntimeEnvironment.getApplication();
        SessionManager.INSTANCE.setIntroCompleted(true);
        app.getSharedPreferences("preferencesName", 0).edit().putInt("versionKey", 222).commit();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return path == null ? launcher
                : new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.bratato.example" + path)).setComponent(launcher.getComponent());
    }
}
