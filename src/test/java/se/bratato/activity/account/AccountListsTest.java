package se.bratato.activity.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import apistub.ApiServer;

import com.drarato.R;

import java.time.Duration;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import se.bratato.activity.addetail.AdDetailActivity;
import se.bratato.activity.addetail.AdSequence;
import se.bratato.api.models.response.SimpleAd;
import se.bratato.json.JsonMapper;
import session.SessionManager;

/**
 * My ads, ads by status, favourites and my membership, signed in as a seed account, against the API stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountListsTest {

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

    /** Signs in as the app does: the answer arrives on the main looper. */
    private static void signIn(String email, String password) throws Exception {
        SessionManager.INSTANCE.logout();
        SessionManager.INSTANCE.login(email, password).subscribe();
        for (int i = 0; i < 100 && !email.equals(SessionManager.INSTANCE.getLogin() == null ? null
                : SessionManager.INSTANCE.getLogin().getEmail()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    /** Starts the screen and runs the main looper while its requests run. */
    private static <T extends Activity> T open(Class<T> type, Intent intent) throws Exception {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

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
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void myAdsListsThePublishedAdsAndCountsEachStatusAndOpensTheTappedAd() throws Exception {
        signIn("ann@example.com", "annpass1");

        MyAdsActivity screen = open(MyAdsActivity.class, intent(MyAdsActivity.class));

        ListView list = screen.findViewById(R.id.swipe_list_view);
        assertEquals(4, list.getHeaderViewsCount());
        assertEquals(4 + 4, list.getCount());
        View rejected = list.getAdapter().getView(0, null, list).findViewById(R.id.user_ads_header_panel);
        assertEquals(View.VISIBLE, rejected.getVisibility());
        rejected.performClick();
        Intent subset = shadowOf(screen).getNextStartedActivity();
        assertEquals(AccountAdsSubsetActivity.class.getName(), subset.getComponent().getClassName());
        assertEquals(SimpleAd.Status.REJECTED, JsonMapper.fromJson(subset.getStringExtra("BUNDLE_TYPE"), SimpleAd.Status.class));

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
        row(list, 0).findViewById(R.id.my_ads_item_pay_now).performClick();
        settle();

        Intent checkout = shadowOf(screen).getNextStartedActivity();
        assertEquals("a1017", checkout.getStringExtra("EXTRA_TOKEN"));
    }

}
