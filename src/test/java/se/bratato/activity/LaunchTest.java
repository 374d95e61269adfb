package se.bratato.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.ListView;


import com.drarato.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import se.bratato.activity.main.MainActivity;
import se.bratato.api.models.response.SimpleAd;
import serp.SerpAdapter;
import session.SessionManager;
import start.StandInTest;
import start.StartApp;

/**
 * The launcher, as the host starts it, against the API stand-in.
 */
public class LaunchTest extends StandInTest {

    /**
     * The package's launch intent, as the home screen would send it.
     */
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
        // At least one ad must be listed, so the loop below has something to check.
        assertTrue(ads.getCount() > 0);
        for (SimpleAd ad : ads.getAds()) {
            assertNotNull(api.ad(ad.getId()));
            assertEquals(api.ad(ad.getId()).get("title").getAsString(), ad.getTitle());
        }
    }
}
