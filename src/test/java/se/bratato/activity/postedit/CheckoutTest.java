/*
 * Walks the checkout flows end to end under Robolectric against an ApiServer started for each
 * test: listing fee, promotions chosen on PromotionActivity, online payment through
 * WebViewActivity, voucher payment and the confirmation screen. Screens are reached either by
 * following a link through StartApp.follow or by building the activity an earlier screen started
 * (next), and settle then runs the main looper for a fixed time. Payments are finished by fetching
 * the payment page over HTTP, picking an address from its HTML and handing it to the web view's
 * client. That client's result is fed back to the asking screen with receiveResult.
 */
package se.bratato.activity.postedit;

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
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import apistub.ApiServer;

import com.drarato.R;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import se.bratato.activity.PromotionActivity;
import se.bratato.activity.PromotionLearnMoreActivity;
import se.bratato.activity.VoucherPaymentActivity;
import se.bratato.activity.WebViewActivity;
import se.bratato.activity.main.MainActivity;
import se.bratato.activity.main.Section;
import se.bratato.api.ApiWrapper;
import se.bratato.api.http.HttpRequest;
import se.bratato.api.models.response.AdProducts;
import se.bratato.api.models.response.SimpleAd;
import se.bratato.json.JsonMapper;
import se.bratato.models.ProductFlow;
import session.SessionManager;
import start.StartApp;

/**
 * The listing-fee checkout, promotions, online and voucher payment and the checkout result, signed in
 * as Ann against the API stand-in (whose payments stay unpaid unless a test pays them).
 */
@RunWith(RobolectricTestRunner.class)
public class CheckoutTest {

    /**
     * Replaced in startApi and stopped in stopApi. Tests read ads and payment codes from it, mark
     * payments paid and set voucher balances.
     */
    private ApiServer api;

    /** A fresh stand-in for each test, as payments change the ads; the application is already made, so its base URL is set here too. */
    @Before
    public void startApi() throws Exception {
        // Port 0 lets the server take any free port, which url() reports.
        api = ApiServer.start(0);
        System.setProperty("bratato.api.url", api.url());
        HttpRequest.BASE_URL = api.url();
        // Every test begins signed in as Ann, before any screen is opened.
        signIn("ann@example.com", "annpass1");
    }

    /**
     * Each test stands for a new run of the app: the screens it left open are never destroyed, so the
     * checkout tokens they hold (static, like the process) are dropped here.
     */
    @After
    public void stopApi() throws Exception {
        api.stop();
        for (Class<?> screen : new Class<?>[] {AppCheckoutActivity.class, AppCheckoutConfirmationActivity.class}) {
            // activeTokens is private, hence the reflection. get(null) works only because the
            // field is static.
            Field tokens = screen.getDeclaredField("activeTokens");
            tokens.setAccessible(true);
            ((Set<?>) tokens.get(null)).clear();
        }
    }

    /** Signs in as the app does: the answer arrives on the main looper. */
    private static void signIn(String email, String password) throws Exception {
        SessionManager.INSTANCE.logout();
        // The stream is subscribed without handlers. The loop watches isLoggedIn instead, for up
        // to 100 rounds of 100 ms looper time and a 50 ms sleep; whether sign-in succeeded is not
        // asserted.
        SessionManager.INSTANCE.login(email, password).subscribe();
        for (int i = 0; i < 100 && !SessionManager.INSTANCE.isLoggedIn(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    /** Follows a link into the app from outside, as HubTest does. */
    private static Activity open(String path) throws Exception {
        // The intro flag and versionKey 222 in preferencesName are set before each open, so every
        // link meets the same intro and version state.
        SessionManager.INSTANCE.setIntroCompleted(true);
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("preferencesName", 0).edit().putInt("versionKey", 222).commit();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The link is aimed at the launcher component, so StartApp.follow begins where a link from
        // outside the app would.
        return StartApp.follow(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.bratato.example" + path))
                .setComponent(launcher.getComponent()));
    }

    private static void settle() throws Exception {
        // Always 20 rounds of 100 ms looper time and a 50 ms sleep, about two seconds of looper
        // time. There is no exit condition, unlike signIn's loop.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    /** The activity the screen started last, started. */
    private static Activity next(Activity screen) throws Exception {
        // getNextStartedActivity consumes the intent, so a second call on the same screen returns
        // the activity started after it. It returns null when nothing was started, and the
        // getComponent call then throws.
        Intent intent = shadowOf(screen).getNextStartedActivity();
        // The class is loaded by name and built through its full lifecycle with the very intent
        // the screen sent, extras included.
        Activity started = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
        settle();
        return started;
    }

    private static void click(Activity screen, int id) throws Exception {
        screen.findViewById(id).performClick();
        settle();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Opens the payment page the screen started as a browser would, follows the address of the page
     * the pattern picks (its redirect or a link) and hands the web view's result back to the screen.
     */
    private static void pay(Activity screen, String pick) throws Exception {
        // Peeking leaves the request in place. The intent is kept so the page's result can be
        // handed back against it.
        Intent request = shadowOf(screen).peekNextStartedActivityForResult().intent;
        WebViewActivity page = (WebViewActivity) next(screen);
        String html;
        // The page is fetched from the webUrl extra outside the web view, only to read the address
        // it would go to.
        try (InputStream in = new URL(request.getStringExtra("webUrl")).openStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Matcher address = Pattern.compile(pick + "\"?([^\"]+)").matcher(html);
        // The result of find is not checked. With no match, group(1) throws IllegalStateException.
        address.find();
        browse(screen, request, page, address.group(1));
    }

    /** The web view reaches the address; its result goes back to the screen that asked for it. */
    private static void browse(Activity screen, Intent request, Activity page, String address) throws Exception {
        WebView view = page.findViewById(R.id.web_view);
        // Only the client's shouldOverrideUrlLoading runs and no page is loaded. The page activity
        // sets its result code and intent from the address.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, address);
        // receiveResult delivers the page's result to the screen's onActivityResult, with the
        // original request intent matching it up.
        shadowOf(screen).receiveResult(request, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        settle();
    }

    private static String line(Activity screen, int index) {
        ViewGroup lines = screen.findViewById(R.id.listing_fee_promotion_container);
        // Row names come from the listing_fee_item_name view in each child of the promotion
        // container, in display order.
        return ((TextView) lines.getChildAt(index).findViewById(R.id.listing_fee_item_name)).getText().toString();
    }

    /** Ticks the promotion at that row of the promotion screen. */
    private static void tick(Activity chooser, int row) throws Exception {
        ((ViewGroup) chooser.findViewById(R.id.promotions_list)).getChildAt(row).findViewById(R.id.checkbox).performClick();
        settle();
    }

    /** Promotes the ad from its link with the promotion at that row: the checkout it opens. */
    private static Activity promoteNow(String adId, int row) throws Exception {
        // Opens the promotion screen by link, ticks the row, continues and builds the checkout
        // that continue started.
        Activity chooser = open("/ads/" + adId + "/promote");
        tick(chooser, row);
        click(chooser, R.id.continue_button);
        return next(chooser);
    }

    /** The voucher payment screen of a bump-up bought for ad a1002. */
    private static Activity voucherScreen() throws Exception {
        // Row 1 is the bump-up, as the learn-more test shows for a1002.
        Activity checkout = promoteNow("a1002", 1);
        click(checkout, R.id.checkout_radio_voucher);
        click(checkout, R.id.listing_fee_checkout_continue);
        return next(checkout);
    }

    private String lastPayment() {
        List<String> codes = api.paymentCodes();
        // The last code is the most recently created payment. Tests mark it paid before following
        // the payment page so the result reads as a success.
        return codes.get(codes.size() - 1);
    }

    @Test
    public void listingFeeGoesToThePaymentPageAndAnUnpaidPaymentEndsInFailure() throws Exception {
        Activity checkout = open("/ads/a1017/products");
        // a1017's listing fee alone costs LKR 500.
        assertEquals("LKR 500", text(checkout, R.id.listing_fee_price));

        click(checkout, R.id.listing_fee_checkout_continue);
        // url= picks the page's redirect. The payment was never marked paid, so the result reports
        // failure and the ad stays pending_payment.
        pay(checkout, "url=");

        Activity result = next(checkout);
        assertEquals(AppCheckoutConfirmationActivity.class, result.getClass());
        assertEquals("Payment failed", result.getTitle().toString());
        assertEquals("pending_payment", api.ad("a1017").get("status").getAsString());
    }

    @Test
    public void aListingFeeWithNoCheckoutNorPaymentPageIsFreeAndConfirmedAtOnce() throws Exception {
        // A bare Activity plays the screen that starts the checkout, so next can read the intent
        // it started.
        Activity posted = Robolectric.buildActivity(Activity.class).setup().get();
        // A listing fee of amount 0 with no promotions. Continue must confirm at once and leave no
        // payment code on the server.
        AdProducts free = JsonMapper.fromJson("{\"products\": {\"listing_fee\": {\"amount\": 0, \"currency\": \"LKR\","
                + " \"translated_amount\": \"0\", \"variant_identifier\": \"listing_fee_201\"}}}", AdProducts.class);
        AppCheckoutActivity.start(posted, "a1017", JsonMapper.fromJson(api.ad("a1017").toString(), SimpleAd.class),
                free, null, ProductFlow.POST_EDIT);
        Activity checkout = next(posted);

        click(checkout, R.id.listing_fee_checkout_continue);
        Activity result = next(checkout);
        assertEquals("Done", result.getTitle().toString());
        assertEquals(result.getString(R.string.dialog_confirmed_ad_text_swap), text(result, R.id.listing_fee_checkout_review_text));
        assertTrue(api.paymentCodes().isEmpty());
    }

    @Test
    public void promotionsAddedToTheListingFeeAreReviewedAndPaidWithIt() throws Exception {
        Activity checkout = open("/ads/a1017/products");
        click(checkout, R.id.add_promotion);
        // Kept so the chooser's result can be delivered back to the checkout by hand.
        Intent request = shadowOf(checkout).peekNextStartedActivityForResult().intent;
        Activity chooser = next(checkout);
        tick(chooser, 0);
        click(chooser, R.id.continue_button);
        // Activities built separately do not pass results to one another, so the chooser's result
        // code and intent are handed over explicitly.
        shadowOf(checkout).receiveResult(request, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        settle();

        assertEquals("Listing fee", line(checkout, 0));
        assertEquals("Top ad for 7 days", line(checkout, 1));
        // The 500 listing fee plus the top ad makes 2,000.00, so the top ad costs 1,500.
        assertEquals("LKR 2,000.00", text(checkout, R.id.listing_fee_price));

        click(checkout, R.id.listing_fee_checkout_continue);
        // Marking the newest payment paid before following the redirect turns the result into a
        // success, and the ad gains its top_ad promotion.
        api.markPaid(lastPayment());
        pay(checkout, "url=");
        assertEquals("Payment successful", next(checkout).getTitle().toString());
        assertTrue(api.ad("a1017").getAsJsonObject("promotions").get("top_ad").getAsBoolean());
    }

    @Test
    public void anUrgentBundleAddedToTheListingFeeIsReviewedWithItsRowAndPrice() throws Exception {
        Activity posted = Robolectric.buildActivity(Activity.class).setup().get();
        AdProducts bundle = JsonMapper.fromJson("{\"products\": {\"listing_fee\": {\"amount\": 500, \"currency\": \"LKR\","
                + " \"translated_amount\": \"500\", \"variant_identifier\": \"listing_fee_201\"}, \"promotions\": [{\"kind\":"
                + " \"urgent_bundle\", \"variants\": [{\"variant_identifier\": \"urgent_bundle_7\", \"amount\": 900, \"currency\": \"LKR\","
                + " \"translated_amount\": \"900\", \"duration\": 168, \"count\": 1}]}]}}", AdProducts.class);
        AppCheckoutActivity.start(posted, "a1017", JsonMapper.fromJson(api.ad("a1017").toString(), SimpleAd.class),
                bundle, null, ProductFlow.POST_EDIT);
        Activity checkout = next(posted);
        click(checkout, R.id.add_promotion);
        Intent request = shadowOf(checkout).peekNextStartedActivityForResult().intent;
        // The promotion screen's answer when only the bundle is ticked.
        shadowOf(checkout).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("EXTRAS_URGENT_BUNDLE_INDEX", 0));
        settle();

        assertEquals("Listing fee", line(checkout, 0));
        assertEquals("Urgent bundle", line(checkout, 1));
        // 500 for the listing fee plus 900 for urgent_bundle_7 gives 1,400.00.
        assertEquals("LKR 1,400.00", text(checkout, R.id.listing_fee_price));
    }

    @Test
    public void promotingAnAdOffersWhatItLacksExplainsItAndOpensItsCheckout() throws Exception {
        Activity chooser = open("/ads/a1002/promote");
        assertEquals(PromotionActivity.class, chooser.getClass());
        // a1002 is offered four promotions, and continue stays disabled until one is ticked.
        assertEquals(4, ((ViewGroup) chooser.findViewById(R.id.promotions_list)).getChildCount());
        assertFalse(chooser.findViewById(R.id.continue_button).isEnabled());
        tick(chooser, 0);
        tick(chooser, 1);

        ((ViewGroup) chooser.findViewById(R.id.promotions_list)).getChildAt(1).findViewById(R.id.learn_more).performClick();
        // The learn-more link of row 1 opens an explanation titled for the bump-up.
        Activity learnMore = next(chooser);
        assertEquals(PromotionLearnMoreActivity.class, learnMore.getClass());
        assertEquals("Bump up", text(learnMore, R.id.title));

        click(chooser, R.id.continue_button);
        Activity checkout = next(chooser);
        assertEquals("Bump up 5 times", line(checkout, 0));
        assertEquals("Top ad for 7 days", line(checkout, 1));
        // 2,100.00 less the 600 the voucher screen charges for the bump-up leaves 1,500 for the
        // top ad, the same as in the listing-fee test.
        assertEquals("LKR 2,100.00", text(checkout, R.id.listing_fee_price));
    }

    @Test
    public void anAdWithNothingLeftToBuySaysSoAndClosesThePromotionScreen() throws Exception {
        SimpleAd pending = JsonMapper.fromJson(api.ad("a1015").toString(), SimpleAd.class);
        // a1015 has nothing left to buy, so the screen built from its intent shows the all-used
        // toast.
        Activity chooser = Robolectric.buildActivity(PromotionActivity.class,
                PromotionActivity.createDeeplinkIntent(RuntimeEnvironment.getApplication(), pending, false)).setup().get();
        settle();
        assertEquals(chooser.getString(R.string.all_promotions_used), ShadowToast.getTextOfLatestToast());
        // Two seconds of looper time pass before the screen is finishing, so the close comes after
        // a delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(chooser.isFinishing());
    }

    @Test
    public void anUnpaidOnlinePromotionShowsTheFailureAndKeepsTheCheckoutForAnotherTry() throws Exception {
        // Row 2 is bought alone and paid online without marking the payment paid.
        Activity checkout = promoteNow("a1002", 2);
        click(checkout, R.id.listing_fee_checkout_continue);
        pay(checkout, "url=");

        assertEquals("Payment failed", next(checkout).getTitle().toString());
        // The checkout stays open behind the failure screen, so the buyer can try again.
        assertFalse(checkout.isFinishing());
    }

    @Test
    public void aVoucherFromTheMergePagePaysThePromotionAndTheResultShowsIt() throws Exception {
        Activity voucher = voucherScreen();
        assertEquals(VoucherPaymentActivity.class, voucher.getClass());
        // The bump-up costs 600, shown with one decimal.
        assertEquals("LKR 600.0", text(voucher, R.id.charge));

        click(voucher, R.id.merge_voucher);
        Intent request = shadowOf(voucher).peekNextStartedActivityForResult().intent;
        // The merge page ends by reaching its own address with a vcode parameter, and the voucher
        // screen takes the code from it.
        browse(voucher, request, next(voucher), request.getStringExtra("webUrl") + "?vcode=GIFT00000001");
        assertEquals("GIFT00000001", text(voucher, R.id.voucher_code));

        click(voucher, R.id.voucher_pay);
        // The first payment attempt is refused as insufficient while the payment is still unpaid.
        assertEquals(voucher.getString(R.string.insufficient_voucher), ShadowToast.getTextOfLatestToast());
        // Marking the latest payment paid is what lets the second tap succeed.
        api.markPaid(lastPayment());
        click(voucher, R.id.voucher_pay);
        Activity result = next(voucher);
        assertEquals("Ad promoted", result.getTitle().toString());
        assertEquals("Bump up 5 times", text(result, R.id.bump_up_text));
    }

    @Test
    public void voucherBalanceCheckGivesEachRefusalItsMessage() throws Exception {
        Activity voucher = voucherScreen();
        click(voucher, R.id.check_balance);
        Activity balance = next(voucher);

        // A malformed code and a well-formed but unknown code each get their own message.
        String[][] refusals = {{"abc", balance.getString(R.string.invalid_voucher)},
                {"GIFT99999999", balance.getString(R.string.unknown_voucher)}};
        for (String[] refusal : refusals) {
            ((EditText) balance.findViewById(R.id.voucher_input)).setText(refusal[0]);
            click(balance, R.id.check_balance);
            assertEquals(refusal[1], ShadowToast.getTextOfLatestToast());
        }
        ((EditText) balance.findViewById(R.id.voucher_input)).setText("GIFT00000001");
        click(balance, R.id.check_balance);
        // GIFT00000001 has a zero balance unless a test sets one, so use stays disabled.
        assertEquals("LKR 0.0", text(balance, R.id.balance));
        assertFalse(balance.findViewById(R.id.use_voucher).isEnabled());
    }

    @Test
    public void useIsOnForTheCodeAsCheckedOnlyWhileItsBalanceCoversTheAmount() throws Exception {
        // A balance of 1000 covers the 600 charge.
        api.setVoucherBalance("GIFT00000001", 1000);
        Activity voucher = voucherScreen();
        click(voucher, R.id.check_balance);
        Activity balance = next(voucher);
        EditText code = balance.findViewById(R.id.voucher_input);

        code.setText("GIFT00000001");
        click(balance, R.id.check_balance);
        assertTrue(balance.findViewById(R.id.use_voucher).isEnabled());
        code.setText("GIFT00000002");
        // Editing the code turns use off without a new check, because use is tied to the code as
        // last checked.
        assertFalse(balance.findViewById(R.id.use_voucher).isEnabled());

        code.setText("GIFT00000001");
        click(balance, R.id.check_balance);
        // 100 falls short of the 600 charge, so the recheck reports it and turns use off again.
        api.setVoucherBalance("GIFT00000001", 100);
        click(balance, R.id.check_balance);
        assertEquals("LKR 100.0", text(balance, R.id.balance));
        assertFalse(balance.findViewById(R.id.use_voucher).isEnabled());
    }

    @Test
    public void theMergePageHandsBackJustTheVoucherCodeAndLoadsOtherLinks() throws Exception {
        Activity voucher = voucherScreen();
        click(voucher, R.id.merge_voucher);
        Intent request = shadowOf(voucher).peekNextStartedActivityForResult().intent;
        Activity page = next(voucher);
        WebView web = page.findViewById(R.id.web_view);

        String help = request.getStringExtra("webUrl") + "/vcode-help";
        // A link without a vcode parameter is loaded in the web view, and the page stays open.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, help);
        assertFalse(page.isFinishing());
        String code = request.getStringExtra("webUrl") + "?vcode=GIFT00000001&lang=en";
        // Extra parameters after the code are dropped, leaving only GIFT00000001.
        browse(voucher, request, page, code);
        assertEquals("GIFT00000001", text(voucher, R.id.voucher_code));
        assertEquals(help, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void thePromotionScreenGivenTheAdsProductsListsThemOutsideTheListingFee() throws Exception {
        AdProducts[] products = new AdProducts[1];
        // The callback stores the products when they arrive. settle gives the request time, and
        // nothing checks that they came.
        ApiWrapper.getAvailableProducts("a1002").subscribe(answer -> products[0] = answer);
        settle();
        SimpleAd ad = JsonMapper.fromJson(api.ad("a1002").toString(), SimpleAd.class);
        Activity chooser = Robolectric.buildActivity(PromotionActivity.class,
                PromotionActivity.createIntent(RuntimeEnvironment.getApplication(), ad, products[0], false)).setup().get();

        // Given the products directly rather than fetching them, the screen still lists four
        // promotions, the listing fee not among them.
        assertEquals(4, ((ViewGroup) chooser.findViewById(R.id.promotions_list)).getChildCount());
        assertFalse(chooser.findViewById(R.id.continue_button).isEnabled());
    }

    @Test
    public void leavingThePaymentPageEndsInPayLaterAndTheFooterOpensItsScreens() throws Exception {
        Activity checkout = open("/ads/a1017/products");
        click(checkout, R.id.listing_fee_checkout_continue);
        // href= follows a link out of the payment page instead of its redirect, which leads to the
        // pay-later result titled Done.
        pay(checkout, "href=");
        Activity result = next(checkout);
        assertEquals("Done", result.getTitle().toString());
        assertEquals("Thank you for your payment!", text(result, R.id.listing_fee_payment_success_title));

        click(result, R.id.listing_fee_checkout_sell_more);
        // Sell more asks MainActivity for the post-ad section through the extra_target_drawer_item
        // extra.
        assertEquals(Section.POST_AD, shadowOf(result).getNextStartedActivity().getSerializableExtra("extra_target_drawer_item"));
        click(result, R.id.listing_fee_checkout_own_business);
        // Own business opens the business_url string as the intent's data.
        assertEquals(result.getString(R.string.business_url), shadowOf(result).getNextStartedActivity().getDataString());
        click(result, R.id.listing_fee_checkout_promote_another_ad);
        assertEquals(MainActivity.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());
    }
}
