package se.bratato.activity.addetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;
import adapters.FavoriteAdsAdapter;
import androidx.fragment.app.Fragment;
import chat.ChatRepository;
import fragments.ContactSellerDialog;
import se.bratato.activity.ImageZoomActivity;
import se.bratato.activity.PromotionActivity;
import se.bratato.api.ApiWrapper;
import se.bratato.api.http.HttpRequest;
import se.bratato.api.models.chat.request.BlockUsers;
import androidx.recyclerview.widget.RecyclerView;
import se.bratato.activity.RegisterActivity;
import se.bratato.activity.postedit.PostEditAdActivity;
import se.bratato.activity.account.FavoriteAdsActivity;
import se.bratato.api.models.response.SimpleAd;
import se.bratato.chat.ui.ChatAdapter;
import se.bratato.chat.ui.MessagesActivity;
import serp.SerpAdapter;
import static org.junit.Assert.assertFalse;
import android.view.ViewGroup;
import android.widget.TextView;


import com.drarato.R;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import se.bratato.activity.RejectionActivity;
import se.bratato.activity.ReportAdActivity;
import se.bratato.widget.fieldview.MultiViewFieldView;
import session.SessionManager;
import start.StandInTest;
import start.StartApp;

/**
 * The ad screen's jobs, each started as the user does, against the API stand-in.
 */
public class AdDetailTest extends StandInTest {

    private static Activity open(String path, String email, String password) throws Exception {
        // The link is built before login changes the session.
        Intent link = link(path);
        login(email, password);
        return StartApp.follow(link);
    }

    private static void login(String email, String password) throws InterruptedException {
        SessionManager.INSTANCE.logout();
        // A null email leaves the session signed out.
        if (email != null) {
            SessionManager.INSTANCE.login(email, password).subscribe();
            // Runs at most 100 settle rounds; if login never completes, the loop ends and the
            // test's own checks fail instead.
            for (int i = 0; i < 100 && !SessionManager.INSTANCE.isLoggedIn(); i++) {
                settle();
            }
        }
    }

    private static void settle() throws InterruptedException {
        // idle runs only the tasks due now without moving the clock, and the 30 ms sleeps give
        // network threads real time to answer, about 0.9 s per call.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(30);
        }
    }

    private static String title(Activity ad) {
        return ((TextView) ad.findViewById(R.id.ad_detail_title)).getText().toString();
    }

    private static Activity started(Activity from) {
        // Builds the ad screen that from asked to start, since Robolectric only records the
        // intent.
        return Robolectric.buildActivity(AdDetailActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    /** A fast horizontal fling over the ad, leftwards (-1) or rightwards (1). */
    private static void fling(Activity ad, int direction) {
        View scroll = ad.findViewById(R.id.ad_detail_scrollview);
        // Sends down, move and up events 20 ms apart with y fixed at 400. For direction -1, x goes
        // 300, 100, -100, a 400 px sweep in 40 ms.
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i <= 2; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 1 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
            // The events go straight to the scroll view's touch listener and skip normal dispatch.
            shadowOf(scroll).getOnTouchListener().onTouch(scroll, MotionEvent.obtain(t, t + 20 * i, action, 300 + direction * 200 * i, 400, 0));
        }
    }

    private static AlertDialog latestDialog() {
        // Returns the most recent dialog shown by any screen, cast to the AppCompat type.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void aFeedAdShowsAtOnceThenInFullAndSwipesToTheNextAndBack() throws Exception {
        Activity main = open(null, null, null);
        ListView list = main.findViewById(R.id.serp_list);
        // No header rows come before the feed here, so list position 1 matches feed index 1.
        List<SimpleAd> feed = ((SerpAdapter) list.getAdapter()).getAds();
        list.performItemClick(null, 1, 0);
        Activity ad = started(main);

        // The title is checked before settle, so it must come from the feed entry and not from the
        // full ad load.
        assertEquals(feed.get(1).getTitle(), title(ad));
        settle();
        assertTrue(((ViewGroup) ad.findViewById(R.id.ad_detail_similar_ads_container)).getChildCount() > 0);
        assertTrue(((TextView) ad.findViewById(R.id.ad_detail_safety_tips)).getText().toString().contains("Meet the seller"));

        // A leftward fling opens the next feed ad (index 2), a rightward one from there returns to
        // index 1, and the first ad screen finishes.
        fling(ad, -1);
        Activity next = started(ad);
        assertEquals(feed.get(2).getTitle(), title(next));
        fling(next, 1);
        assertEquals(feed.get(1).getTitle(), title(started(next)));
        assertTrue(ad.isFinishing());
    }

    @Test
    public void photosOpenTheGalleryWithItsCounter() throws Exception {
        Activity ad = open("/ads/a1005", null, null);
        ViewPager photos = ad.findViewById(R.id.ad_detail_images_pager);
        // The counter is one-based, "position / count".
        assertEquals("1 / 3", ((TextView) ad.findViewById(R.id.ad_detail_image_number)).getText().toString());
        photos.setCurrentItem(1);
        assertEquals("2 / 3", ((TextView) ad.findViewById(R.id.ad_detail_image_number)).getText().toString());

        for (Fragment page : ((AppCompatActivity) ad).getSupportFragmentManager().getFragments()) {
            // Each pager page is a fragment whose "position" argument gives its index. Tapping
            // page 1 must open the gallery on "2 / 3".
            if (page.requireArguments().getInt("position") == 1) {
                page.requireView().performClick();
            }
        }
        Activity gallery = Robolectric.buildActivity(GalleryActivity.class, shadowOf(ad).getNextStartedActivity()).setup().get();
        assertEquals("2 / 3", ((TextView) gallery.findViewById(R.id.txt_page)).getText().toString());
        ((ViewPager) gallery.findViewById(R.id.viewpager)).setCurrentItem(2);
        assertEquals("3 / 3", ((TextView) gallery.findViewById(R.id.txt_page)).getText().toString());

        Activity project = open("/ads/a1011", null, null);
        project.findViewById(R.id.ad_detail_project_logo).performClick();
        Activity zoom = Robolectric.buildActivity(ImageZoomActivity.class, shadowOf(project).getNextStartedActivity()).setup().get();
        settle();
        // The zoom screen hides its progress spinner once the image has loaded.
        assertEquals(View.GONE, zoom.findViewById(R.id.zoom_image_progress).getVisibility());
    }

    @Test
    public void favouriteAsksSignedOutUsersToLogInAndFlipsForSignedInOnes() throws Exception {
        Activity signedOut = open("/ads/a1001", null, null);
        // A signed-out favourite tap sends the user to registration instead.
        shadowOf(signedOut).clickMenuItem(R.id.action_favorite);
        assertEquals(RegisterActivity.class.getName(), shadowOf(signedOut).getNextStartedActivity().getComponent().getClassName());

        Activity ad = open("/ads/a1001", "ann@example.com", "annpass1");
        // The favourites screen is open before the tap, so the check further down shows that it
        // updates while already showing.
        FavoriteAdsActivity favorites = Robolectric.buildActivity(FavoriteAdsActivity.class).setup().get();
        settle();
        shadowOf(ad).clickMenuItem(R.id.action_favorite);
        settle();
        assertTrue(api.favorites("u1").contains("a1001"));
        // The drawable's source resource tells the selected heart from the deselected one.
        assertEquals(R.drawable.ic_menu_favorite_selected,
                shadowOf(shadowOf(ad).getOptionsMenu().findItem(R.id.action_favorite).getIcon()).getCreatedFromResId());
        assertEquals("a1001", ((FavoriteAdsAdapter) ((ListView) favorites.findViewById(R.id.swipe_list_view)).getAdapter()).getAds().get(0).getId());

        // A second tap removes the favourite and switches the icon back.
        shadowOf(ad).clickMenuItem(R.id.action_favorite);
        settle();
        assertFalse(api.favorites("u1").contains("a1001"));
        assertEquals(R.drawable.ic_menu_favorite_deselected,
                shadowOf(shadowOf(ad).getOptionsMenu().findItem(R.id.action_favorite).getIcon()).getCreatedFromResId());
    }

    @Test
    public void callOffersTheAdsNumbersAndEachKindHasItsContactDialog() throws Exception {
        Activity ad = open("/ads/a1005", null, null);
        assertEquals(View.VISIBLE, ad.findViewById(R.id.ad_detail_contact_chat).getVisibility());
        ad.findViewById(R.id.ad_detail_contact_call).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The call dialog lists the ad's numbers, and the first one is expected here.
        assertEquals("0771234567", latestDialog().getListView().getAdapter().getItem(0));

        Activity buyNow = open("/ads/a1001", null, null);
        // This ad hides the call button, and its contact-seller button shows a ContactSellerDialog
        // fragment instead.
        assertEquals(View.GONE, buyNow.findViewById(R.id.ad_detail_contact_call).getVisibility());
        buyNow.findViewById(R.id.ad_detail_contact_seller).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((AppCompatActivity) buyNow).getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof ContactSellerDialog));

        Activity project = open("/ads/a1011", null, null);
        project.findViewById(R.id.ad_detail_request_property_info).performClick();
        // The property-info dialog is titled with the project's name and lists an entry ending in
        // its number.
        assertEquals("Fort Residences", ((TextView) latestDialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertTrue(latestDialog().getListView().getAdapter().getItem(0).toString().endsWith("0812233445"));
    }

    @Test
    public void chatSendsTheFirstMessageAndTheSellerSeesIt() throws Exception {
        Activity ad = open("/ads/a1005", "chandra@example.com", "chandra1");
        ad.findViewById(R.id.ad_detail_contact_chat).performClick();
        settle();
        Activity chat = Robolectric.buildActivity(MessagesActivity.class, shadowOf(ad).getNextStartedActivity()).setup().get();
        settle();
        ((EditText) chat.findViewById(R.id.messages_input)).setText("Is the iPad still for sale?");
        chat.findViewById(R.id.messages_button_active).performClick();
        settle();
        assertEquals("Is the iPad still for sale?", api.messages("c-u1-u3-a1005").get(0).get("text").getAsString());

        // A conversation link opened as the seller lands in the chat screen, which shows more than
        // one item and keeps its input open.
        Activity seller = open("/chat/conversations/c-u1-u3-a1005", "ann@example.com", "annpass1");
        assertEquals(MessagesActivity.class, seller.getClass());
        assertTrue(((RecyclerView) seller.findViewById(R.id.messages_recycler_view)).getAdapter().getItemCount() > 1);
        assertEquals(View.VISIBLE, seller.findViewById(R.id.messages_input_container).getVisibility());

        // The seller blocks the buyer: the buyer's input is locked.
        ApiWrapper.blockUsers(new BlockUsers(List.of("u3"))).subscribe();
        settle();
        // Reopened as the buyer after the block, the chat hides the input and shows the
        // blocked-conversation message.
        Activity blocked = open("/chat/conversations/c-u1-u3-a1005", "chandra@example.com", "chandra1");
        assertEquals(View.GONE, blocked.findViewById(R.id.messages_input_container).getVisibility());
        assertEquals(blocked.getString(R.string.messages_error_conversation_blocked),
                ((TextView) blocked.findViewById(R.id.deactivated_message_view)).getText().toString());

        // The seller deletes the ad: the buyer's input is locked.
        assertEquals(View.VISIBLE, open("/chat/conversations/c-u2-u3-a1003", "chandra@example.com", "chandra1")
                .findViewById(R.id.messages_input_container).getVisibility());
        // The ad's owner signs in to delete it with the reason "other". The buyer then reopens the
        // chat and should find the input hidden.
        login("bob@example.com", "bobpass1");
        SessionManager.INSTANCE.deleteAd("a1003", "other").subscribe();
        settle();
        Activity deleted = open("/chat/conversations/c-u2-u3-a1003", "chandra@example.com", "chandra1");
        assertEquals(View.GONE, deleted.findViewById(R.id.messages_input_container).getVisibility());
    }

    @Test
    public void olderMessagesStillLoadAfterAFailedPage() throws Exception {
        Activity chat = open("/chat/conversations/c-u1-u2-a1002", "ann@example.com", "annpass1");
        // Sends 50 messages without settling between them so the conversation holds more than one
        // page.
        for (int i = 0; i < 50; i++) {
            ((EditText) chat.findViewById(R.id.messages_input)).setText("Message " + i);
            chat.findViewById(R.id.messages_button_active).performClick();
        }
        settle();
        // A freshly opened chat loads only its latest page, so scrolling up has to fetch older
        // ones.
        RecyclerView list = open("/chat/conversations/c-u1-u2-a1002", "ann@example.com", "annpass1").findViewById(R.id.messages_recycler_view);
        String url = HttpRequest.BASE_URL;
        // Points every request at a loopback port the test expects nothing to answer on, so the
        // older-page request fails.
        HttpRequest.BASE_URL = "http://127.0.0.1:1/";
        list.scrollBy(0, -100000);
        settle();
        HttpRequest.BASE_URL = url;
        // Scrolling down and back up again asks for the older page once more, now with the real
        // address restored.
        list.scrollBy(0, 100000);
        list.scrollBy(0, -100000);
        settle();
        assertEquals(api.messages("c-u1-u2-a1002").get(0).get("text").getAsString(),
                ((ChatAdapter) list.getAdapter()).getFirstMessage().getText());
    }

    @Test
    public void chatAfterSigningInOpensOnceThoughTheConversationsChangeAgain() throws Exception {
        Activity ad = open("/ads/a1005", null, null);
        ad.findViewById(R.id.ad_detail_contact_chat).performClick();
        // A signed-out chat tap goes to registration. Once login completes, the chat opens by
        // itself.
        assertEquals(RegisterActivity.class.getName(), shadowOf(ad).getNextStartedActivity().getComponent().getClassName());
        login("chandra@example.com", "chandra1");
        settle();
        assertEquals(MessagesActivity.class.getName(), shadowOf(ad).getNextStartedActivity().getComponent().getClassName());

        // A fresh sync changes the conversations again, but it must not open the chat a second
        // time.
        ChatRepository.INSTANCE.syncData();
        settle();
        assertNull(shadowOf(ad).getNextStartedActivity());
    }

    @Test
    public void contactSellerTappedWhileTheAdLoadsStopsWaitingWhenTheLoadFails() throws Exception {
        Activity main = open(null, null, null);
        // Requests now fail, so the full ad load behind the tapped feed item never succeeds.
        HttpRequest.BASE_URL = "http://127.0.0.1:1/";
        ((ListView) main.findViewById(R.id.serp_list)).performItemClick(null, 1, 0);
        Activity ad = started(main);

        ad.findViewById(R.id.ad_detail_contact_seller).performClick();
        settle();
        // After the load fails, the contact button is enabled again rather than left waiting.
        assertTrue(ad.findViewById(R.id.ad_detail_contact_seller).isEnabled());
    }

    @Test
    public void theOwnerEditsPromotesSeesStatisticsAndDeletes() throws Exception {
        // The ad is opened once signed out before its owner opens it, and the statistics below
        // expect at least one view.
        open("/ads/a1008", null, null);
        Activity ad = open("/ads/a1008", "ann@example.com", "annpass1");
        // Accepts "1 view" or a larger count followed by "views".
        assertTrue(((TextView) ad.findViewById(R.id.ad_detail_statistics_ad_views)).getText().toString().matches("[1-9]\\d* views?"));
        ad.findViewById(R.id.ad_detail_action_edit).performClick();
        assertEquals(PostEditAdActivity.class.getName(), shadowOf(ad).getNextStartedActivity().getComponent().getClassName());
        ad.findViewById(R.id.ad_detail_promote_member).performClick();
        assertEquals(PromotionActivity.class.getName(), shadowOf(ad).getNextStartedActivity().getComponent().getClassName());

        ad.findViewById(R.id.ad_detail_action_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertNull(api.ad("a1008"));
        assertFalse(api.adIds("u1").contains("a1008"));
        assertTrue(ad.isFinishing());
    }

    @Test
    public void aLinkShowsTheFullAdWithSimilarAds() throws Exception {
        Activity ad = open("/ads/a1002", null, null);

        assertEquals(AdDetailActivity.class, ad.getClass());
        assertEquals("iPhone 12 mini, like new", ((TextView) ad.findViewById(R.id.ad_detail_title)).getText().toString());
        assertTrue(((ViewGroup) ad.findViewById(R.id.ad_detail_similar_ads_container)).getChildCount() > 0);
    }

    @Test
    public void shareSendsTheTitleAndTheAdsAddress() throws Exception {
        Activity ad = open("/ads/a1002", null, null);
        shadowOf(ad).clickMenuItem(R.id.action_share);

        // The share action starts a chooser that wraps the send intent in EXTRA_INTENT.
        Intent send = shadowOf(ad).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text is the title, a line break, then an https address ending in /ads/a1002.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).matches("iPhone 12 mini, like new\nhttps://\\S+/ads/a1002"));
    }

    @Test
    public void reportSendsReasonEmailAndMessage() throws Exception {
        Activity ad = open("/ads/a1001", null, null);
        ad.findViewById(R.id.ad_detail_action_report).performClick();
        Activity report = Robolectric.buildActivity(ReportAdActivity.class, shadowOf(ad).getNextStartedActivity()).setup().get();

        ((MultiViewFieldView) report.findViewById(R.id.report_multifield_reason)).getView().setSelectedFromKey("spam");
        ((TextInputLayout) report.findViewById(R.id.report_edittext_email_input_layout)).getEditText().setText("eve@example.com");
        ((TextInputLayout) report.findViewById(R.id.report_edittext_message_input_layout)).getEditText().setText("too short");
        report.findViewById(R.id.report_button_send).performClick();
        settle();
        assertTrue(api.inbox("reports").isEmpty());

        ((TextInputLayout) report.findViewById(R.id.report_edittext_message_input_layout)).getEditText().setText("The same phone is posted ten times.");
        // A longer message passes, the report arrives with the ad id and reason, and the screen
        // closes.
        report.findViewById(R.id.report_button_send).performClick();
        settle();
        List<JsonObject> reports = api.inbox("reports");
        assertEquals("a1001", reports.get(0).get("ad_id").getAsString());
        assertEquals("spam", reports.get(0).get("reason").getAsString());
        assertTrue(report.isFinishing());
    }

    @Test
    public void ownerActionsDoNothingForAViewerWhoIsNotSignedIn() throws Exception {
        // For a viewer who is not signed in, edit and delete must neither start a screen nor show
        // a dialog.
        Activity ad = open("/ads/a1014", null, null);
        ad.findViewById(R.id.ad_detail_action_edit).performClick();
        ad.findViewById(R.id.ad_detail_action_delete).performClick();
        settle();

        assertNull(shadowOf(ad).getNextStartedActivity());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aRejectedAdOpensItsRejectionScreenAndEditOpensTheEditor() throws Exception {
        // A rejection link opened by the ad's owner lands on the rejection screen, whose edit
        // button starts another screen.
        Activity rejection = open("/ads/a1016/rejection", "ann@example.com", "annpass1");

        assertEquals(RejectionActivity.class, rejection.getClass());
        rejection.findViewById(R.id.activity_rejection_edit).performClick();
        assertTrue(shadowOf(rejection).getNextStartedActivity() != null);
    }
}
