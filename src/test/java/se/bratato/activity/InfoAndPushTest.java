package se.bratato.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;


import chat.ChatRepository;

import com.drarato.R;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.messaging.RemoteMessage;

import i9.AppLocale;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import se.bratato.BratatoApplication;
import se.bratato.activity.main.MainActivity;
import se.bratato.activity.main.SettingsActivity;
import se.bratato.activity.main.SupportActivity;
import se.bratato.chat.ui.ConversationListFragment;
import se.bratato.chat.ui.MessagesActivity;
import se.bratato.moreinfo.MoreInfoActivity;
import se.bratato.push.BratatoFirebaseMessagingService;
import session.SessionManager;
import start.StandInTest;
import start.StartApp;
import util.KeyboardHelper;

/**
 * Push notifications, the info screens, contact support and the in-app web page.
 */
public class InfoAndPushTest extends StandInTest {

    /** The app leaves the foreground, as pushes are shown only then. */
    @After
    public void leaveApp() {
        // Marks the app as paused, so pushes arriving in the next test count as background pushes.
        // Idling the main looper for a second then runs any work the pause queued before the next
        // test begins.
        BratatoApplication.appManager.activityPaused();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * The path is turned into an intent by link and followed through the app's launch chain; the
     * activity it ends on is returned.
     */
    private static Activity open(String path) throws Exception {
        return StartApp.follow(link(path));
    }

    /**
     * Logs out first so every call starts with no session, then blocks until the login observable
     * completes. Errors are swallowed, so a failed login shows up as waitFor's assertion failing
     * after its rounds run out. The returned account id is what pushes must name as receiver to be
     * shown.
     */
    private static String signInAnn() throws Exception {
        SessionManager.INSTANCE.logout();
        AtomicBoolean done = new AtomicBoolean();
        SessionManager.INSTANCE.login("ann@example.com", "annpass1").subscribe(next -> { }, error -> { }, () -> done.set(true));
        waitFor(done::get);
        return SessionManager.INSTANCE.getAccountId();
    }

    /**
     * Polls up to 100 rounds, each idling the main looper and then sleeping 50 ms, so that results
     * posted back from background threads get run. The closing assert fails the test if the
     * condition never held, after at least five seconds of real time.
     */
    private static void waitFor(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Each push reaches a newly built and created service instance, so nothing carries over
     * between pushes through the service object's own fields.
     */
    private static BratatoFirebaseMessagingService service() {
        return Robolectric.buildService(BratatoFirebaseMessagingService.class).create().get();
    }

    /**
     * Arguments alternate key and value: push("receiver", id, "body", "hi") adds two data entries.
     * An odd count throws on the missing value. onMessageReceived is called directly, so no real
     * Firebase delivery is involved.
     */
    private static void push(String... keysAndValues) {
        RemoteMessage.Builder message = new RemoteMessage.Builder("device");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            message.addData(keysAndValues[i], keysAndValues[i + 1]);
        }
        service().onMessageReceived(message.build());
    }

    private static ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * Takes (and removes) the next intent the activity started, checks that it targets type, and
     * builds that activity through setup so it is created, started and resumed. If nothing was
     * started, next is null and the getComponent call fails the test.
     */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    private static WebView webView(Activity activity, int id) {
        return activity.findViewById(id);
    }

    @Test
    public void chatPushesPileUpInOneNotificationThatOpensTheConversations() throws Exception {
        String ann = signInAnn();
        // Clears earlier notifications so the ones read below come only from this test's pushes.
        app().getSystemService(NotificationManager.class).cancelAll();
        push("receiver", ann, "body", "Is the bike still for sale?", "time", String.valueOf(System.currentTimeMillis()));
        // This second push carries no time field and is still expected to be shown.
        push("receiver", ann, "body", "I can pick it up today");

        // Chat messages are expected to share one notification under id Integer.MAX_VALUE, each
        // message appended as an inbox-style line, so the latest push is the last line and the one
        // before it precedes it.
        Notification notification = notifications().getNotification(Integer.MAX_VALUE);
        CharSequence[] lines = notification.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
        assertEquals("I can pick it up today", lines[lines.length - 1].toString());
        assertEquals("Is the bike still for sale?", lines[lines.length - 2].toString());
        // The title is chosen from the plural resource by the number of lines and has that number
        // filled in; with two lines it reads as the two-message form.
        assertEquals(app().getResources().getQuantityString(R.plurals.notification_new_chat_message, lines.length, lines.length),
                notification.extras.getString(Notification.EXTRA_TITLE));
        // Tapping goes through the splash screen with the conversations address as data; following
        // that intent lands on the main screen showing the conversation list.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("https://www.bratato.example/chat/conversations", tap.getDataString());

        MainActivity main = (MainActivity) StartApp.follow(tap);
        assertTrue(main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof ConversationListFragment));
    }

    @Test
    public void productPushCarriesItsButtonsAndAWebEngagePushIsPassedOn() throws Exception {
        String ann = signInAnn();
        app().getSystemService(NotificationManager.class).cancelAll();
        // Four deeplinks keyed by type: TEXT becomes the tap target, PAYNOW and CONTACT_US become
        // the two buttons in that order, and OTHER adds no button, which the action count of two
        // checks.
        String links = "[{\"key\":\"TEXT\",\"deeplink\":\"https://www.bratato.example/ads/a1017/products\"},"
                + "{\"key\":\"PAYNOW\",\"deeplink\":\"https://www.bratato.example/ads/a1017/products?pay=1\"},"
                + "{\"key\":\"CONTACT_US\",\"deeplink\":\"https://www.bratato.example/my-membership\"},"
                + "{\"key\":\"OTHER\",\"deeplink\":\"https://www.bratato.example/my-ads\"}]";
        push("receiver", ann, "title", "Your ad waits", "body", "Pay to publish it", "deeplinks", links);

        // A product push is expected under the hash of its deeplinks string as notification id, so
        // a different set of links would post a separate notification.
        Notification notification = notifications().getNotification(links.hashCode());
        assertEquals("Your ad waits", notification.extras.getString(Notification.EXTRA_TITLE));
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("https://www.bratato.example/ads/a1017/products", tap.getDataString());
        assertEquals(2, notification.actions.length);
        assertEquals(app().getString(R.string.notification_action_pay_now), notification.actions[0].title.toString());
        // The pay button's saved intent carries the PayNow marker under the extras key.
        Intent pay = shadowOf(notification.actions[0].actionIntent).getSavedIntent();
        assertEquals("PayNow", pay.getStringExtra("extras"));
        assertEquals(app().getString(R.string.notification_action_contact_us), notification.actions[1].title.toString());

        app().getSystemService(NotificationManager.class).cancelAll();
        // A push marked only by its source field, naming no receiver, is still posted as exactly
        // one notification with its own title.
        push("source", "webengage", "title", "Weekend sale", "body", "Half price on promotions");
        assertEquals(1, notifications().size());
        assertEquals("Weekend sale", notifications().getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void pushesAreNotShownInTheCasesTheServiceSkips() throws Exception {
        SessionManager.INSTANCE.logout();
        String now = String.valueOf(System.currentTimeMillis());
        app().getSystemService(NotificationManager.class).cancelAll();
        // Logged out: this push names a receiver but no one is signed in.
        push("receiver", "u1", "body", "logged out", "time", now);
        String ann = signInAnn();
        // The receiver differs from the signed-in id by one appended character, so it is someone
        // else's message.
        push("receiver", ann + "0", "body", "someone else's", "time", now);
        // Right account, but an empty body.
        push("receiver", ann, "body", "", "time", now);
        // While an activity is resumed the app counts as in the foreground, so this push must not
        // show either.
        BratatoApplication.appManager.activityResumed();
        push("receiver", ann, "body", "in the foreground", "time", now);
        // Back in the background before counting: none of the four pushes above may have posted
        // anything.
        leaveApp();
        assertEquals(0, notifications().size());

        // The user reads the chat after the message was sent.
        MessagesActivity chat = (MessagesActivity) open("/chat/conversations/c-u1-u2-a1002");
        // Running the same chat intent through setup, pause and stop is what makes this
        // conversation count as read after the push's time, so the push below with that earlier
        // time is skipped.
        Robolectric.buildActivity(MessagesActivity.class, chat.getIntent()).setup().pause().stop();
        leaveApp();
        push("receiver", ann, "body", "already read", "time", now);
        assertEquals(0, notifications().size());

        // The settings' switches off. The app keeps its first context (one application when it runs, one per
        // test here), so they are written where the app reads them.
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(AppLocale.INSTANCE.getContext());
        // With both switches off, a plain chat push and a push with a deeplinks list (empty here)
        // are both dropped. The preferences are cleared again before the count so the next test
        // starts with the defaults.
        settings.edit().putBoolean("chat_notifications", false).putBoolean("product_notifications", false).commit();
        push("receiver", ann, "body", "chat off");
        push("receiver", ann, "body", "products off", "deeplinks", "[]");
        settings.edit().clear().commit();
        assertEquals(0, notifications().size());
    }

    @Test
    public void newPushTokenReachesTheChatServer() throws Exception {
        String ann = signInAnn();
        ChatRepository.INSTANCE.connect();
        // The chat connection must be ready before the new token is handed over.
        waitFor(ChatRepository.INSTANCE::isChatReady);
        service().onNewToken("token-ann-2");
        waitFor(() -> "token-ann-2".equals(api.pushToken(ann)));
    }

    @Test
    public void infoScreensOpenFromTheirLinksAndTheMoreInfoList() throws Exception {
        SessionManager.INSTANCE.logout();
        // Signed out, each info path opens its own screen; the doorstep delivery path opens
        // BuyNowActivity.
        assertEquals(StaySafeActivity.class, open("/stay-safe").getClass());
        assertEquals(SellFastActivity.class, open("/sell-fast").getClass());
        assertEquals(BuyNowActivity.class, open("/doorstep-delivery").getClass());
        Activity membership = open("/membership");
        // Read more starts an activity whose data is the site's membership address built by
        // KeyboardHelper.buildUrl.
        membership.findViewById(R.id.membership_read_more).performClick();
        assertEquals(KeyboardHelper.buildUrl("/membership"), shadowOf(membership).getNextStartedActivity().getDataString());

        Activity home = open("/");
        // The more menu item opens MoreInfoActivity, whose list is expected to hold exactly one
        // row per screen, in the order given below.
        shadowOf(home).clickMenuItem(R.id.action_more);
        MoreInfoActivity more = next(home, MoreInfoActivity.class);
        ListView list = more.findViewById(R.id.more_info_list_view);
        List<Class<? extends Activity>> screens = Arrays.asList(SupportActivity.class, ContactSupportActivity.class,
                StaySafeActivity.class, SellFastActivity.class, MembershipActivity.class, BuyNowActivity.class,
                BannerActivity.class, MarketActivity.class, PrivacyPolicyActivity.class, LicensesActivity.class,
                SettingsActivity.class, DebugInfoActivity.class);
        assertEquals(screens.size(), list.getAdapter().getCount());
        Activity[] opened = new Activity[screens.size()];
        // Clicking row i's view starts screen i; next checks the class and builds it, so opened[i]
        // holds the screen of row i and the later checks index into it.
        for (int i = 0; i < screens.size(); i++) {
            list.getAdapter().getView(i, null, list).performClick();
            opened[i] = next(more, screens.get(i));
        }

        // opened[0] is the support screen. It loads the FAQ page, hands the contact help address
        // to ContactSupportActivity while returning true so the web view does not load it, and
        // turns a mailto link into an ACTION_SEND intent addressed to that address.
        WebView faq = webView(opened[0], R.id.support_webview);
        assertEquals(KeyboardHelper.buildUrl("/android/faq"), shadowOf(faq).getLastLoadedUrl());
        assertTrue(shadowOf(faq).getWebViewClient().shouldOverrideUrlLoading(faq, "https://marketplace.example/en/help/contact"));
        next(opened[0], ContactSupportActivity.class);
        shadowOf(faq).getWebViewClient().shouldOverrideUrlLoading(faq, "mailto:help@bratato.example?subject=Hi");
        Intent mail = shadowOf(opened[0]).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("help@bratato.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        // opened[7] is MarketActivity; the first clickable span in its fifth text opens the
        // contact screen.
        TextView contactUs = opened[7].findViewById(R.id.market_text_five);
        ((Spanned) contactUs.getText()).getSpans(0, contactUs.length(), ClickableSpan.class)[0].onClick(contactUs);
        next(opened[7], ContactSupportActivity.class);

        // opened[10] is the settings screen; one click on the data saver switch stores true under
        // data_saver in the default preferences.
        CompoundButton dataSaver = opened[10].findViewById(R.id.settings_data_saver);
        dataSaver.performClick();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(opened[10]).getBoolean("data_saver", false));
    }

    /**
     * Reaches the contact screen as a user would: the support page's web client intercepts the
     * site's contact address and starts ContactSupportActivity.
     */
    private static ContactSupportActivity contactFromSupport() {
        SupportActivity support = Robolectric.buildActivity(SupportActivity.class, SupportActivity.newIntent(app())).setup().get();
        WebView faq = webView(support, R.id.support_webview);
        shadowOf(faq).getWebViewClient().shouldOverrideUrlLoading(faq, KeyboardHelper.buildUrl("/help/contact"));
        return next(support, ContactSupportActivity.class);
    }

    private static TextInputLayout layout(Activity activity, int id) {
        return activity.findViewById(id);
    }

    @Test
    public void contactSupportSendsThePrefilledRequest() throws Exception {
        String ann = signInAnn();
        ContactSupportActivity contact = contactFromSupport();
        // Name and e-mail come prefilled from the signed-in account.
        assertEquals("Ann Perera", layout(contact, R.id.contact_support_name_input_layout).getEditText().getText().toString());
        assertEquals("ann@example.com", layout(contact, R.id.contact_support_email_input_layout).getEditText().getText().toString());
        TextInputLayout message = layout(contact, R.id.contact_support_message_input_layout);
        // The leading and trailing spaces are removed before sending, as the stored message shows.
        message.getEditText().setText("  My ad a1002 is not shown.  ");
        contact.findViewById(R.id.contact_support_send).performClick();
        // The message field is emptied once the request has gone through, so waiting for an empty
        // field waits out the round trip.
        waitFor(() -> message.getEditText().length() == 0);

        assertEquals(app().getString(R.string.contact_support_notification_success), ShadowToast.getTextOfLatestToast());
        List<com.google.gson.JsonObject> inbox = api.inbox("support_requests");
        com.google.gson.JsonObject sent = inbox.get(inbox.size() - 1);
        assertEquals("My ad a1002 is not shown.", sent.get("message").getAsString());
        assertEquals(ann, sent.get("account_id").getAsString());
    }

    @Test
    public void contactSupportShowsTheValidatorsMessagesAndSendsNothing() throws Exception {
        SessionManager.INSTANCE.logout();
        // The count before the attempt, compared at the end to show no request was added.
        int sent = api.inbox("support_requests").size();
        ContactSupportActivity contact = contactFromSupport();
        TextInputLayout name = layout(contact, R.id.contact_support_name_input_layout);
        TextInputLayout email = layout(contact, R.id.contact_support_email_input_layout);
        TextInputLayout message = layout(contact, R.id.contact_support_message_input_layout);
        // Logged out, nothing is prefilled.
        assertEquals("", name.getEditText().getText().toString());
        // A name of only spaces, an address like dana@example and an empty message each get their
        // own error, and a toast reports incorrect information.
        name.getEditText().setText("   ");
        email.getEditText().setText("dana@example");
        contact.findViewById(R.id.contact_support_send).performClick();

        assertEquals(app().getString(R.string.default_notification_incorrect_information), ShadowToast.getTextOfLatestToast());
        assertNotNull(name.getError());
        assertEquals(app().getString(R.string.validation_email), email.getError().toString());
        assertEquals(app().getString(R.string.validation_required), message.getError().toString());
        Thread.sleep(300);
        assertEquals(sent, api.inbox("support_requests").size());
    }

    /**
     * Opens the web screen in promotion mode; the three strings are the success, failure and
     * cancel addresses it watches for, which the payment test pairs with ReturnUrlType values by
     * index.
     */
    private static WebViewActivity payment(String page) {
        return Robolectric.buildActivity(WebViewActivity.class, WebViewActivity.newIntentWithPromotion(app(), "Payment", page,
                true, "payment-success", "payment-failed", "payment-cancelled", true, true)).setup().get();
    }

    @Test
    public void webPageReturnsThePaymentResultsAndTheVoucherCode() {
        String page = api.url() + "checkout/payments/P1001/page";
        // Success and failure carry the app's origin query; the cancel address has none, so
        // removing the origin leaves it as it was and it already finishes the screen on the first
        // try, which is why only i == 2 is finishing there.
        String[] returns = {"payment-success?origin=appmaker-android", "payment-failed?origin=appmaker-android", "payment-cancelled"};
        WebViewActivity.ReturnUrlType[] types = WebViewActivity.ReturnUrlType.values();
        for (int i = 0; i < returns.length; i++) {
            WebViewActivity web = payment(page);
            WebView view = webView(web, R.id.web_view);
            assertEquals(page, shadowOf(view).getLastLoadedUrl());
            WebViewClient client = shadowOf(view).getWebViewClient();
            // Without the app's origin a success or fail address is just a page.
            client.shouldOverrideUrlLoading(view, api.url() + returns[i].replace("?origin=appmaker-android", ""));
            assertEquals(i == 2, web.isFinishing());
            // With the origin, the screen finishes with RESULT_OK and the ReturnUrlType of the
            // same index; index 1, for example, gives the failure type.
            client.shouldOverrideUrlLoading(view, api.url() + returns[i]);
            assertTrue(web.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(web).getResultCode());
            assertEquals(types[i], shadowOf(web).getResultIntent().getSerializableExtra("returnUrlType"));
        }

        // A voucher page in toolbar mode: reaching the done address finishes the screen with the
        // vcode query value, here V7Q2, as the result's data.
        WebViewActivity voucher = Robolectric.buildActivity(WebViewActivity.class,
                WebViewActivity.newIntentWithToolbar(app(), "", KeyboardHelper.mergeVoucherUrl(), false)).setup().get();
        WebView view = webView(voucher, R.id.web_view);
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, KeyboardHelper.buildUrl("/vouchers/done?vcode=V7Q2"));
        assertTrue(voucher.isFinishing());
        assertEquals("V7Q2", shadowOf(voucher).getResultIntent().getDataString());
    }

    @Test
    public void backWalksThePageHistoryThenLeaves() {
        // Signed out, so the page starts no chat connection whose answer the test's end would drop.
        SessionManager.INSTANCE.logout();
        String page = api.url() + "checkout/payments/P1001/page";
        WebViewActivity web = payment(page);
        WebView view = webView(web, R.id.web_view);
        // History entries are added by hand so that back has an earlier page to return to.
        shadowOf(view).pushEntryToHistory(page);
        String help = api.url() + "checkout/payments/P1001/help";
        // An address inside the same checkout loads in the web view rather than leaving it.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, help);
        assertEquals(help, shadowOf(view).getLastLoadedUrl());
        shadowOf(view).pushEntryToHistory(help);

        // The web site's search is the app's own.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, KeyboardHelper.buildUrl("/ads?query=bike")));
        assertEquals(MainActivity.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());

        // The first back returns to the previous page and keeps the screen; the second, with no
        // earlier entry left, finishes it.
        web.onBackPressed();
        assertEquals(page, view.getOriginalUrl());
        assertFalse(web.isFinishing());
        web.onBackPressed();
        assertTrue(web.isFinishing());
    }
}
