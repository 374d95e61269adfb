package se.bratato.activity.account;

import start.StandInTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;


import com.drarato.R;

import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import se.bratato.activity.ContactSupportActivity;
import se.bratato.activity.RejectionActivity;
import se.bratato.activity.addetail.AdDetailActivity;
import se.bratato.activity.addetail.AdSequence;
import se.bratato.api.models.response.SimpleAd;
import se.bratato.json.JsonMapper;
import session.SessionManager;

/**
 * My ads, ads by status, favourites and my membership, signed in as a seed account, against the API stand-in.
 */
public class AccountListsTest extends StandInTest {

    /** Signs in as the app does: the answer arrives on the main looper. */
    private static void signIn(String email, String password) throws Exception {
        // Logging out first means the wait loop below cannot be satisfied by the previous test's
        // session, including one for the same email.
        SessionManager.INSTANCE.logout();
        SessionManager.INSTANCE.login(email, password).subscribe();
        // Polls at most 100 times and stops once the signed-in email matches the requested one, so
        // switching accounts waits for the right account. If the login never completes, the loop
        // just ends and the test's later assertions fail instead.
        for (int i = 0; i < 100 && !email.equals(SessionManager.INSTANCE.getLogin() == null ? null
                : SessionManager.INSTANCE.getLogin().getEmail()); i++) {
            // idleFor advances the looper's clock by 100 ms and runs whatever becomes due, while
            // the real sleep gives background network threads time to answer.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    /**
     * Shared by every test in the class: open adds to it and closeScreens empties it after each
     * test.
     */
    private static final List<ActivityController<?>> opened = new ArrayList<>();

    /** The screens a test opened go away with it, so the session changes of the next test don't reach them. */
    @After
    public void closeScreens() {
        for (ActivityController<?> screen : opened) {
            // Runs the lifecycle downward in order, so each screen drops its observers before the
            // next test changes the session.
            screen.pause().stop().destroy();
        }
        opened.clear();
        // Runs the tasks that the teardown itself posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the screen and runs the main looper while its requests run. */
    private static <T extends Activity> T open(Class<T> type, Intent intent) throws Exception {
        // setup() takes the activity through create, start, resume and visible in one call.
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        opened.add(screen);
        T activity = screen.get();
        settle();
        return activity;
    }

    /**
     * Runs 20 rounds, which is 2 s of looper time and about 1 s of real sleep, long enough for a
     * screen's requests to come back.
     */
    private static void settle() throws Exception {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    private static Intent intent(Class<?> type) {
        return new Intent(RuntimeEnvironment.getApplication(), type);
    }

    /** The row the list shows at that adapter position, as the list would build it. */
    private static View row(ListView list, int position) {
        // With a null convertView this builds a fresh row. For header positions the header view
        // itself is returned, so a header found here is the live one on screen.
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void myAdsListsThePublishedAdsAndCountsEachStatusAndOpensTheTappedAd() throws Exception {
        signIn("ann@example.com", "annpass1");

        MyAdsActivity screen = open(MyAdsActivity.class, intent(MyAdsActivity.class));

        ListView list = screen.findViewById(R.id.swipe_list_view);
        // The list has four status header rows followed by four ads, giving a count of 8.
        assertEquals(4, list.getHeaderViewsCount());
        assertEquals(4 + 4, list.getCount());
        View rejected = list.getAdapter().getView(0, null, list).findViewById(R.id.user_ads_header_panel);
        assertEquals(View.VISIBLE, rejected.getVisibility());
        rejected.performClick();
        Intent subset = shadowOf(screen).getNextStartedActivity();
        assertEquals(AccountAdsSubsetActivity.class.getName(), subset.getComponent().getClassName());
        // The status travels as a JSON string extra and is decoded back into the enum to compare.
        assertEquals(SimpleAd.Status.REJECTED, JsonMapper.fromJson(subset.getStringExtra("BUNDLE_TYPE"), SimpleAd.Status.class));

        // Position 4 is the first ad after the four headers, and the detail screen must open on
        // that same ad.
        list.performItemClick(null, 4, 0);
        Intent detail = shadowOf(screen).getNextStartedActivity();
        AdSequence shown = JsonMapper.fromBundle(detail.getBundleExtra("AdDetailActivityExtras"), AdSequence.class);
        assertEquals(((SimpleAd) list.getItemAtPosition(4)).getId(), shown.current().getId());
    }

    @Test
    public void payingTheListingFeeOpensTheCheckout() throws Exception {
        signIn("ann@example.com", "annpass1");

        AccountAdsSubsetActivity screen = open(AccountAdsSubsetActivity.class,
                AccountAdsSubsetActivity.createIntent(RuntimeEnvironment.getApplication(), SimpleAd.Status.PENDING_PAYMENT));
        ListView list = screen.findViewById(R.id.subset_ads_list_view);
        // Row 0 of the pending-payment subset has a pay-now button, and settle lets the payment
        // request finish before the checkout intent is read.
        row(list, 0).findViewById(R.id.my_ads_item_pay_now).performClick();
        settle();

        Intent checkout = shadowOf(screen).getNextStartedActivity();
        // The checkout intent has to carry the token "a1017".
        assertEquals("a1017", checkout.getStringExtra("EXTRA_TOKEN"));
    }

    @Test
    public void discardingAnUnconfirmedAdDeletesItAndMyAdsCountsItOut() throws Exception {
        signIn("ann@example.com", "annpass1");
        MyAdsActivity myAds = open(MyAdsActivity.class, intent(MyAdsActivity.class));
        // Header position 3 is the unconfirmed-ads panel, and it must be visible before the
        // discard.
        View unconfirmed = row(myAds.findViewById(R.id.swipe_list_view), 3).findViewById(R.id.user_ads_header_panel);
        assertEquals(View.VISIBLE, unconfirmed.getVisibility());
        unconfirmed.performClick();
        Intent start = shadowOf(myAds).getNextStartedActivity();

        // Opening the subset screen with the exact intent My ads started lets its result be routed
        // back below.
        AccountAdsSubsetActivity screen = open(AccountAdsSubsetActivity.class, start);
        row(screen.findViewById(R.id.subset_ads_list_view), 0).findViewById(R.id.my_ads_item_status_action).performClick();
        settle();
        assertNull(api.ad("a1018"));
        assertEquals("discarded", api.deletionReason("a1018"));

        // Robolectric does not pass results between separately built activities, so the subset
        // screen's result code and data are handed to My ads by hand.
        shadowOf(myAds).receiveResult(start, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        settle();
        // The panel captured before the discard is the live header, so this checks that My ads
        // recounted without the discarded ad and hid its panel.
        assertEquals(View.GONE, unconfirmed.getVisibility());
    }

    @Test
    public void aRejectedAdShowsEachReasonAndTheNote() throws Exception {
        signIn("ann@example.com", "annpass1");
        AccountAdsSubsetActivity screen = open(AccountAdsSubsetActivity.class,
                AccountAdsSubsetActivity.createIntent(RuntimeEnvironment.getApplication(), SimpleAd.Status.REJECTED));
        // On a rejected row, the status action opens the rejection screen.
        row(screen.findViewById(R.id.subset_ads_list_view), 0).findViewById(R.id.my_ads_item_status_action).performClick();

        RejectionActivity rejection = open(RejectionActivity.class, shadowOf(screen).getNextStartedActivity());
        assertFalse(rejection.isFinishing());
        LinearLayout panels = rejection.findViewById(R.id.activity_rejection_panel);
        // Expects two reason panels plus one note panel, with the note at child index 2.
        assertEquals(2 + 1, panels.getChildCount());
        TextView note = (TextView) ((LinearLayout) panels.getChildAt(2)).getChildAt(0);
        assertEquals(api.ad("a1016").getAsJsonObject("rejection").get("note").getAsString(), note.getText().toString());
    }

    @Test
    public void favouritesOpenTheTappedAdAndReloadWhenOneIsRemoved() throws Exception {
        signIn("ann@example.com", "annpass1");
        FavoriteAdsActivity screen = open(FavoriteAdsActivity.class, FavoriteAdsActivity.createIntent(RuntimeEnvironment.getApplication()));
        ListView list = screen.findViewById(R.id.swipe_list_view);
        int count = api.favorites("u1").size();
        assertEquals(count, list.getCount());

        list.performItemClick(null, 1, 1);
        Intent detail = shadowOf(screen).getNextStartedActivity();
        SimpleAd tapped = (SimpleAd) list.getItemAtPosition(1);
        assertEquals(tapped.getId(),
                JsonMapper.fromBundle(detail.getBundleExtra("AdDetailActivityExtras"), AdSequence.class).current().getId());

        // The favourite is removed through the session rather than through the screen, yet the
        // open list must still reload and shrink by one.
        SessionManager.INSTANCE.removeFavorite(tapped).subscribe();
        settle();
        assertEquals(count - 1, list.getCount());
    }

    @Test
    public void membershipShowsTheShopThisMonthsFiguresAndTheSubscriptions() throws Exception {
        new URL(api.url() + "ads/a1001").openStream().close();
        signIn("bob@example.com", "bobpass1");

        MyMembershipActivity screen = open(MyMembershipActivity.class, MyMembershipActivity.newIntent(RuntimeEnvironment.getApplication()));
        ListView list = screen.findViewById(R.id.my_subscriptions_list);
        View header = row(list, 0);
        assertEquals("Harbour Tech Ltd", ((TextView) header.findViewById(R.id.my_subscriptions_shop_name)).getText().toString());
        TextView views = header.findViewById(R.id.my_subscriptions_views_current_month_count);
        assertEquals(View.VISIBLE, views.getVisibility());
        // (?s) lets the dot match newlines, so the text must start with a number with no leading
        // zero, optionally with commas, followed by a line break.
        assertTrue(views.getText().toString().matches("(?s)[1-9][0-9,]*\n.*"));
        TextView plan = row(list, 2).findViewById(R.id.my_subscription_name);
        assertEquals("Premium premium", plan.getText().toString());
        // A shop with subscriptions does not offer membership.
        assertEquals(View.GONE, screen.findViewById(R.id.my_subscriptions_become_member_layout).getVisibility());
    }

    @Test
    public void noSubscriptionOffersMembershipAndOnlyExpiredOnesOfferContactUs() throws Exception {
        signIn("ann@example.com", "annpass1");
        MyMembershipActivity none = open(MyMembershipActivity.class, MyMembershipActivity.newIntent(RuntimeEnvironment.getApplication()));
        none.findViewById(R.id.my_subscriptions_become_member_learn_more).performClick();
        // "Learn more" opens a link whose path ends in /membership.
        assertTrue(shadowOf(none).getNextStartedActivity().getData().getPath().endsWith("/membership"));

        // signIn waits for this new email, so the next screen is built for the account with only
        // expired subscriptions.
        signIn("dilan@example.com", "dilan123");
        MyMembershipActivity expired = open(MyMembershipActivity.class, MyMembershipActivity.newIntent(RuntimeEnvironment.getApplication()));
        assertEquals(View.GONE, expired.findViewById(R.id.my_subscriptions_become_member_layout).getVisibility());
        // Only an expired subscription row offers "contact us", and it opens the support screen.
        row(expired.findViewById(R.id.my_subscriptions_list), 0).findViewById(R.id.my_subscriptions_contact_us).performClick();
        assertEquals(ContactSupportActivity.class.getName(), shadowOf(expired).getNextStartedActivity().getComponent().getClassName());
    }
}
