package se.bratato.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

import apistub.ApiServer;

import com.drarato.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import se.bratato.activity.main.MainActivity;
import se.bratato.api.models.response.SimpleAd;
import serp.SerpAdapter;
import session.SessionManager;
import start.StartApp;

/**
 * The launcher, as the host starts it, against the API stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    private static ApiServer api;

    @BeforeClass
    public static void startApi() {
        api = ApiServer.start(0);
        System.setProperty("bratato.api.url", api.url());
    }

    @AfterClass
    public static void stopApi() {
        api.stop();
    }

    private static Intent launcher() {
        Application app = RuntimeEnvironment.getApplication();
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    @Test
    public void firstRunShowsTheIntro() throws Exception {
        SessionManager.INSTANCE.setIntroCompleted(false);

        Activity top = StartApp.follow(launcher());

        assertEquals(IntroActivity.class, top.getClass());
    }

    @Test
    public void onboardedLaunchReachesTheHomeFeedWithTheStandInsAds() throws Exception {
        SessionManager.INSTANCE.setIntroCompleted(true);

        Activity top = StartApp.follow(launcher());

        assertEquals(MainActivity.class, top.getClass());
        ListView list = top.findViewById(R.id.serp_list);
        SerpAdapter ads = (SerpAdapter) list.getAdapter();
        assertTrue(ads.getCount() > 0);
        for (SimpleAd ad : ads.getAds()) {
            assertNotNull(api.ad(ad.getId()));
            assertEquals(api.ad(ad.getId()).get("title").getAsString(), ad.getTitle());
        }
    }
}
