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
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import apistub.ApiServer;

import dsd.DsdLandingFragment;

import com.drarato.R;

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
import se.bratato.activity.postedit.ListingFeeCheckoutExtendedActivity;
import se.bratato.api.ApiWrapper;
import se.bratato.api.http.HttpRequest;
import se.bratato.api.models.request.Account;
import se.bratato.api.models.request.CreateAccount;
import se.bratato.api.models.request.Login;
import se.bratato.api.models.request.PasswordResetToken;
import se.bratato.api.models.request.Profile;
import se.bratato.chat.ui.MessagesActivity;
import se.bratato.mvvm.view.activity.PostAdCategoryActivity;
import serp.SerpFragment;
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
        await(request);
    }

    private static void await(Observable<?> request) throws Exception {
        AtomicBoolean done = new AtomicBoolean();
        request.subscribe(next -> { }, error -> { }, () -> done.set(true));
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
    public void postAdLinkAsksALoggedOutUserToSignInAndALoggedInOneForTheCategory() throws Exception {
        SessionManager.INSTANCE.logout();
        assertEquals(RegisterActivity.class, open("/post-ad").getClass());
        signIn(SessionManager.INSTANCE.login("ann@example.com", "annpass1"));
        assertEquals(PostAdCategoryActivity.class, open("/post-ad").getClass());
    }

    @Test
    public void adProductsLinkOpensTheListingFeeCheckout() throws Exception {
        signIn(SessionManager.INSTANCE.login("ann@example.com", "annpass1"));
        assertEquals(ListingFeeCheckoutExtendedActivity.class, open("/ads/a1017/products").getClass());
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
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.account_ads_notification_account_confirmed),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void passwordResetLinkSetsTheNewPassword() throws Exception {
        SessionManager.INSTANCE.logout();
        await(ApiWrapper.requestToken(new PasswordResetToken("bob@example.com")).toObservable());
        Activity top = open("/en/password-resets/" + api.passwordResetToken("bob@example.com"));
        AlertDialog dialog = (AlertDialog) ((DialogFragment) ((MainActivity) top).getSupportFragmentManager()
                .findFragmentByTag("change_password_dialog")).getDialog();
        ViewGroup fields = (ViewGroup) ((ViewGroup) dialog.findViewById(R.id.custom)).getChildAt(0);
        ((EditText) fields.getChildAt(0)).setText("bobpass2");
        ((EditText) fields.getChildAt(1)).setText("bobpass2");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 100 && dialog.isShowing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        signIn(SessionManager.INSTANCE.login("bob@example.com", "bobpass2"));
        assertTrue(SessionManager.INSTANCE.isLoggedIn());
    }

    @Test
    public void anExpiredSessionIsLoggedOutWithANotice() throws Exception {
        signIn(SessionManager.INSTANCE.login("ann@example.com", "annpass1"));
        HttpRequest.HEADERS.put(SessionManager.SESSION_HEADER, "expired");
        open("/chat/conversations/c-u1-u2-a1002");
        assertFalse(SessionManager.INSTANCE.isLoggedIn());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.default_notification_error_unauthorized),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void doorstepLinkShowsTheLandingAndBackReturnsToTheSearch() throws Exception {
        SessionManager.INSTANCE.logout();
        MainActivity main = (MainActivity) open("/doorstep");
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_content_frame) instanceof DsdLandingFragment);
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_content_frame) instanceof SerpFragment);
    }
}
