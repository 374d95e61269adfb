package se.bratato.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import apistub.ApiServer;

import io.reactivex.Observable;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import se.bratato.activity.RegisterActivity;
import se.bratato.activity.addetail.AdDetailActivity;
import se.bratato.api.models.request.Account;
import se.bratato.api.models.request.CreateAccount;
import se.bratato.api.models.request.Login;
import se.bratato.api.models.request.Profile;
import se.bratato.chat.ui.MessagesActivity;
import session.SessionManager;
import start.StartApp;

/**
 * The hub's jobs (issue 4), each started as a user does: a link opened from outside reaches the launcher activity.
 */
@RunWith(RobolectricTestRunner.class)
public class HubTest {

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

    private static Activity open(String path) throws Exception {
        SessionManager.INSTANCE.setIntroCompleted(true);
        Application app = RuntimeEnvironment.getApplication();
        // Not a first run: that drops the stored session (legacy migration).
        app.getSharedPreferences("preferencesName", 0).edit().putInt("versionKey", 222).commit();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return StartApp.follow(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.bratato.example" + path))
                .setComponent(launcher.getComponent()));
    }

    private static void signIn(Observable<?> request) throws Exception {
        SessionManager.INSTANCE.logout();
        AtomicBoolean done = new AtomicBoolean();
        request.subscribe(account -> done.set(true));
        for (int i = 0; i < 100 && !done.get(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(done.get());
    }

    @Test
    public void adLinkOpensTheAdAndAnUnknownLinkFallsBackToSearch() throws Exception {
        SessionManager.INSTANCE.logout();
        assertEquals(AdDetailActivity.class, open("/en/ads/a1002").getClass());
        assertEquals(MainActivity.class, open("/nowhere").getClass());
    }

    @Test
    public void postAdLinkAsksALoggedOutUserToSignIn() throws Exception {
        SessionManager.INSTANCE.logout();
        assertEquals(RegisterActivity.class, open("/post-ad").getClass());
    }

    @Test
    public void chatLinkOpensTheConversation() throws Exception {
        signIn(SessionManager.INSTANCE.login("ann@example.com", "annpass1"));
        assertEquals(MessagesActivity.class, open("/chat/conversations/c-u1-u2-a1002").getClass());
    }

    @Test
    public void verificationLinkConfirmsTheAccount() throws Exception {
        signIn(SessionManager.INSTANCE.createAccount(new CreateAccount(new Account(new Profile("Dana Silva"),
                new Login("dana@example.com", "danapass1")))));
        SessionManager.INSTANCE.logout();
        String token = api.verificationToken("dana@example.com");
        open("/en/account-verifications/" + token);
        assertTrue(SessionManager.INSTANCE.isLoggedIn());
        assertEquals(RuntimeEnvironment.getApplication().getString(com.drarato.R.string.account_ads_notification_account_confirmed),
                ShadowToast.getTextOfLatestToast());
    }
}
