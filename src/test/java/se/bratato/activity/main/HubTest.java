/*
 * Drives the app's hub under Robolectric by opening web links through StartApp.follow and checking
 * which screen ends up on top, with SessionManager signed in or out beforehand. open turns a path
 * into an intent and follows it, signIn and await wait on API requests by pumping the main looper,
 * and shown reduces MainActivity to the fragment in its content frame so activities and sections
 * can be compared alike. Some tests change process-wide state such as HttpRequest.BASE_URL,
 * HttpRequest.HEADERS or the API's app versions. The session carries over between opens within a
 * test, and some assertions rely on that.
 */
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;


import deeplink.EditAdDeepLink;
import dsd.DsdLandingFragment;

import com.drarato.R;
import com.google.gson.JsonObject;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import se.bratato.activity.BuyNowActivity;
import se.bratato.activity.MembershipActivity;
import se.bratato.activity.NewVersionActivity;
import se.bratato.activity.PromotionActivity;
import se.bratato.activity.RegisterActivity;
import se.bratato.activity.RejectionActivity;
import se.bratato.activity.SellFastActivity;
import se.bratato.activity.StaySafeActivity;
import se.bratato.activity.account.FavoriteAdsActivity;
import se.bratato.activity.account.MyAdsActivity;
import se.bratato.activity.account.MyMembershipActivity;
import se.bratato.activity.addetail.AdDetailActivity;
import se.bratato.activity.myresume.MyResumeActivity;
import se.bratato.activity.postedit.ListingFeeCheckoutExtendedActivity;
import se.bratato.activity.postedit.PostEditAdActivity;
import se.bratato.api.ApiWrapper;
import se.bratato.api.http.HttpQuery;
import se.bratato.api.error.ErrorHandler;
import se.bratato.api.http.HttpRequest;
import se.bratato.api.models.request.Account;
import se.bratato.api.models.request.CreateAccount;
import se.bratato.api.models.request.Login;
import se.bratato.api.models.request.PasswordResetToken;
import se.bratato.api.models.request.Profile;
import se.bratato.api.models.response.SimpleAd;
import se.bratato.json.JsonMapper;
import se.bratato.chat.ui.ConversationListFragment;
import se.bratato.chat.ui.MessagesActivity;
import se.bratato.moreinfo.MoreInfoActivity;
import se.bratato.mvvm.view.activity.PostAdCategoryActivity;
import se.bratato.shop.PropertyShopDetailActivity;
import se.bratato.shop.ShopDetailActivity;
import serp.SearchVerticalFragment;
import serp.SerpAdapter;
import serp.SerpFragment;
import session.SessionManager;
import start.StandInTest;
import start.StartApp;

/**
 * The hub's jobs, each started as a user does: a link opened from outside reaches the launcher activity.
 */
public class HubTest extends StandInTest {

    private static Activity open(String path) throws Exception {
        // Returns whatever activity StartApp.follow ends on for the link built from the path.
        // Callers either cast it to MainActivity or pass it to shown.
        return StartApp.follow(link(path));
    }

    private static void signIn(Observable<?> request) throws Exception {
        // Logging out first means every sign-in starts with no session, so a request that does not
        // complete leaves the user logged out.
        SessionManager.INSTANCE.logout();
        await(request);
    }

    private static void await(Observable<?> request) throws Exception {
        AtomicBoolean done = new AtomicBoolean();
        // Only completion counts. Values and errors are swallowed, so a request that errors never
        // sets done and fails the assertion below rather than throwing here.
        request.subscribe(next -> { }, error -> { }, () -> done.set(true));
        // At most 100 rounds, each idling the main looper and sleeping 50 ms, so the wait is
        // capped at about five seconds. The sleep lets background threads deliver before the next
        // idle.
        for (int i = 0; i < 100 && !done.get(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(done.get());
    }

    /** The screen on top: the activity, or for MainActivity the section's fragment. */
    private static Class<?> shown(Activity top) {
        // For MainActivity the class of the fragment in main_content_frame is returned. An empty
        // frame gives null there, and getClass then throws.
        return top instanceof MainActivity ? ((MainActivity) top).getSupportFragmentManager()
                .findFragmentById(R.id.main_content_frame).getClass() : top.getClass();
    }

    /** The ads the feed lists (a top ad is also among the results). */
    private static List<String> feed(Activity main) {
        // The TreeSet drops the second copy a top ad brings and sorts the ids, so expected lists
        // are written in sorted order whatever order the adapter uses.
        TreeSet<String> ids = new TreeSet<>();
        for (SimpleAd ad : ((SerpAdapter) ((ListView) main.findViewById(R.id.serp_list)).getAdapter()).getAds()) {
            ids.add(ad.getId());
        }
        return new ArrayList<>(ids);
    }

    @Test
    public void eachLinkTypeOpensItsScreen() throws Exception {
        // Signed in, because account links lead to the account section when logged out, as the
        // next test shows.
        signIn(SessionManager.INSTANCE.login("ann@example.com", "annpass1"));
        // Each path is paired with the expected activity class, or with a fragment class for links
        // that land in MainActivity. The unknown /nowhere falls back to the results fragment, and
        // the delete link expects the ad detail screen.
        Object[][] links = {
                {"/ads?query=corolla", SerpFragment.class}, {"/en/ads/a1002", AdDetailActivity.class},
                {"/ads/a1016/rejection", RejectionActivity.class}, {"/my-ads", MyAdsActivity.class},
                {"/ads/a1002/edit", PostEditAdActivity.class}, {"/ads/a1002/delete", AdDetailActivity.class},
                {"/membership", MembershipActivity.class}, {"/doorstep-delivery", BuyNowActivity.class},
                {"/chat/conversations", ConversationListFragment.class},
                {"/chat/conversations/c-u1-u2-a1002", MessagesActivity.class}, {"/shops/s1", ShopDetailActivity.class},
                {"/property-shops/ss1", PropertyShopDetailActivity.class}, {"/my-account", AccountFragment.class},
                {"/my-resume", MyResumeActivity.class}, {"/my-membership", MyMembershipActivity.class},
                {"/favorites", FavoriteAdsActivity.class}, {"/ads/a1002/promote", PromotionActivity.class},
                {"/stay-safe", StaySafeActivity.class}, {"/sell-fast", SellFastActivity.class},
                {"/ads/a1017/products", ListingFeeCheckoutExtendedActivity.class},
                {"/doorstep", DsdLandingFragment.class}, {"/nowhere", SerpFragment.class}};
        for (Object[] link : links) {
            // The path is the failure message, so a failing assertion names the link that went
            // wrong.
            assertEquals((String) link[0], link[1], shown(open((String) link[0])));
        }
        open("/update-app");
        // /update-app opens no screen of the app. The last intent StartApp recorded must instead
        // carry the market URI for the package.
        assertEquals("market://details?id=com.drarato", StartApp.STARTED.get(StartApp.STARTED.size() - 1).getDataString());
    }

    @Test
    public void accountLinksShowTheAccountSectionWhenLoggedOut() throws Exception {
        SessionManager.INSTANCE.logout();
        for (String link : new String[] {"/my-ads", "/my-resume", "/my-membership", "/favorites"}) {
            assertEquals(link, AccountFragment.class, shown(open(link)));
        }
    }

    @Test
    public void theFeedIsFilteredByTheQueryAndTheSessionsCategoryAndLocation() throws Exception {
        // Category 201 with location 12 narrows the feed to the single ad a1008.
        assertEquals(List.of("a1008"), feed(open("/ads?category=201&location=12")));
        assertEquals(List.of("a1006"), feed(open("/ads?query=corolla")));
        // The launcher's feed: the link left its category and location in the session.
        assertEquals(List.of("a1008"), feed(open("/nowhere")));
    }

    @Test
    public void postAdLinkAsksALoggedOutUserToSignInAndALoggedInOneForTheCategory() throws Exception {
        SessionManager.INSTANCE.logout();
        // Logged out, the post-ad link leads to RegisterActivity. Its class is read directly, not
        // through shown.
        assertEquals(RegisterActivity.class, open("/post-ad").getClass());
        signIn(SessionManager.INSTANCE.login("ann@example.com", "annpass1"));
        assertEquals(PostAdCategoryActivity.class, open("/post-ad").getClass());
    }

    @Test
    public void verificationLinkConfirmsTheAccount() throws Exception {
        signIn(SessionManager.INSTANCE.createAccount(new CreateAccount(new Account(new Profile("Dana Silva"),
                new Login("dana@example.com", "danapass1")))));
        // The logout after creating the account means the signed-in state checked below can only
        // come from the verification link.
        SessionManager.INSTANCE.logout();
        // The token issued for that address becomes the link's last path segment.
        String token = api.verificationToken("dana@example.com");
        open("/en/account-verifications/" + token);
        assertTrue(SessionManager.INSTANCE.isLoggedIn());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.account_ads_notification_account_confirmed),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void passwordResetLinkSetsTheNewPassword() throws Exception {
        SessionManager.INSTANCE.logout();
        // requestToken is turned into an Observable so await can wait for it to complete.
        await(ApiWrapper.requestToken(new PasswordResetToken("bob@example.com")).toObservable());
        Activity top = open("/en/password-resets/" + api.passwordResetToken("bob@example.com"));
        // The reset link leaves MainActivity on top, with a DialogFragment tagged
        // change_password_dialog whose AlertDialog holds the form.
        AlertDialog dialog = (AlertDialog) ((DialogFragment) ((MainActivity) top).getSupportFragmentManager()
                .findFragmentByTag("change_password_dialog")).getDialog();
        // The fields are reached by position: the first child of the dialog's custom view is a
        // group whose first two children are the new password and its repetition.
        ViewGroup fields = (ViewGroup) ((ViewGroup) dialog.findViewById(R.id.custom)).getChildAt(0);
        ((EditText) fields.getChildAt(0)).setText("bobpass2");
        ((EditText) fields.getChildAt(1)).setText("bobpass2");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Pumps the looper until the dialog closes, for at most 100 rounds. The close itself is
        // not asserted; the login with the new password below is the check.
        for (int i = 0; i < 100 && dialog.isShowing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        signIn(SessionManager.INSTANCE.login("bob@example.com", "bobpass2"));
        assertTrue(SessionManager.INSTANCE.isLoggedIn());
    }

    @Test
    public void aConversationThatCantBeHadGoesBackAndNoConnectionIsSaid() throws Exception {
        signIn(SessionManager.INSTANCE.login("ann@example.com", "annpass1"));
        MainActivity main = (MainActivity) open("/chat/conversations/c-nobody");
        // An unknown conversation id makes MainActivity finish rather than show the messages.
        assertTrue(main.isFinishing());

        // Port 1 on the loopback address refuses connections, so the categories request fails and
        // its ErrorHandler reports the lost connection as a toast.
        HttpRequest.BASE_URL = "http://127.0.0.1:1/";
        ApiWrapper.getCategories("en").subscribe(response -> { }, new ErrorHandler());
        String noConnection = main.getString(R.string.default_notification_no_internet_connection);
        // Polls until that toast has been shown, capped at 100 rounds.
        for (int i = 0; i < 100 && !ShadowToast.showedToast(noConnection); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(ShadowToast.showedToast(noConnection));
    }

    @Test
    public void anExpiredSessionIsLoggedOutWithANotice() throws Exception {
        signIn(SessionManager.INSTANCE.login("ann@example.com", "annpass1"));
        // Replacing the session header makes the server refuse the next authorised request.
        // Loading the conversation must then log the user out with the unauthorized toast.
        HttpRequest.HEADERS.put(SessionManager.SESSION_HEADER, "expired");
        open("/chat/conversations/c-u1-u2-a1002");
        assertFalse(SessionManager.INSTANCE.isLoggedIn());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.default_notification_error_unauthorized),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sectionsAreSwitchedAndBackWalksTheVisitedOnes() throws Exception {
        SessionManager.INSTANCE.logout();
        MainActivity main = (MainActivity) open("/nowhere");
        shadowOf(main).clickMenuItem(R.id.action_more);
        // The more item starts MoreInfoActivity instead of switching sections.
        assertEquals(MoreInfoActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        shadowOf(main).clickMenuItem(R.id.action_my_account);
        // Each section is paired with the activity it starts, or with null for sections shown as
        // fragments inside MainActivity.
        Object[][] sections = {{Section.JOB_VERTICAL, null}, {Section.SEARCH_VERTICAL, null}, {Section.CHAT, null},
                {Section.DSD_LANDING_PAGE, null}, {Section.STAY_SAFE, StaySafeActivity.class},
                {Section.SUPPORT, SupportActivity.class}, {Section.SELL_FAST, SellFastActivity.class}};
        for (Object[] section : sections) {
            // Sections arrive as new intents, the way a target intent built by createTargetIntent
            // would reach a running MainActivity.
            main.onNewIntent(MainActivity.createTargetIntent(main, (Section) section[0]));
            Intent started = shadowOf(main).getNextStartedActivity();
            // getNextStartedActivity consumes the intent, so each round sees only what that
            // section started.
            assertEquals(section[1] == null ? null : ((Class<?>) section[1]).getName(),
                    started == null ? null : started.getComponent().getClassName());
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Back walks the fragment sections in reverse order of visiting: doorstep, chat, search,
        // jobs, account, then the results the link opened with. The three sections that start
        // activities leave no step.
        Class<?>[] back = {DsdLandingFragment.class, ConversationListFragment.class, SearchVerticalFragment.class,
                JobVerticalFragment.class, AccountFragment.class, SerpFragment.class};
        for (Class<?> section : back) {
            assertEquals(section, shown(main));
            main.onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Pressing back on the first section finishes the activity.
        assertTrue(main.isFinishing());
    }

    @Test
    public void aLayoutWithTheKeyboardClosedTellsTheListenersItIsHidden() throws Exception {
        MainActivity main = (MainActivity) open("/nowhere");
        List<String> heard = new ArrayList<>();
        main.addKeyboardListener(new MainActivity.KeyboardListener() {
            @Override
            public void onKeyboardShown() {
                heard.add("shown");
            }

            @Override
            public void onKeyboardHidden() {
                heard.add("hidden");
            }
        });
        // A global layout on the root with the keyboard closed must reach the listener exactly
        // once, as hidden.
        main.findViewById(R.id.main_root).getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(List.of("hidden"), heard);
    }

    @Test
    public void aResultForAnotherRequestOpensNoPostAdAndAnEditLinkInACategoryTheAppLacksOpensTheEditor() throws Exception {
        signIn(SessionManager.INSTANCE.login("ann@example.com", "annpass1"));
        MainActivity main = (MainActivity) open("/nowhere");
        // 2005 is the delete-ad screen's request.
        main.onActivityResult(2005, Activity.RESULT_FIRST_USER, null);
        // The result starts no activity in answer.
        assertEquals(null, shadowOf(main).getNextStartedActivity());

        JsonObject unknown = api.ad("a1002");
        // 9999 replaces the ad's category id, so the edit link carries a category the app has none
        // for.
        unknown.getAsJsonObject("category").addProperty("id", 9999);
        // The edit link as the splash screen hands it on.
        assertEquals(PostEditAdActivity.class, StartApp.follow(MainActivity.createDeeplinkIntent(main,
                new EditAdDeepLink(JsonMapper.fromJson(unknown.toString(), SimpleAd.class)))).getClass());
    }

    @Test
    public void aRequiredUpdateShowsTheUpdateScreenWithoutLater() throws Exception {
        // The version pair is raised for one SERP request. The finally block puts back 200 and 222
        // even if the wait fails, so later tests see no required update.
        api.setAppVersions(223, 223);
        try {
            await(ApiWrapper.getSerp(new HttpQuery()));
        } finally {
            api.setAppVersions(200, 222);
        }
        // The update screen is started from the application, so its intent is read from the
        // application's shadow rather than an activity's.
        Intent update = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(NewVersionActivity.class.getName(), update.getComponent().getClassName());
        // Building the screen from that intent shows whether the later button is hidden for a
        // required update.
        Activity screen = Robolectric.buildActivity(NewVersionActivity.class, update).setup().get();
        assertEquals(View.GONE, screen.findViewById(R.id.new_version_later).getVisibility());
    }
}
