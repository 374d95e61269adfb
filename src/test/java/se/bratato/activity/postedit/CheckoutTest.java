package se.bratato.activity.postedit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import apistub.ApiServer;

import com.drarato.R;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import se.bratato.activity.WebViewActivity;
import session.SessionManager;
import start.StartApp;

/**
 * The listing-fee checkout, promotions, online and voucher payment and the checkout result, signed in
 * as Ann against the API stand-in (whose payments stay unpaid unless a test pays them).
 */
@RunWith(RobolectricTestRunner.class)
public class CheckoutTest {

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
        for (int i = 0; i < 100 && !SessionManager.INSTANCE.isLoggedIn(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    /** Follows a link into the app from outside, as HubTest does. */
    private static Activity open(String path) throws Exception {
        SessionManager.INSTANCE.setIntroCompleted(true);
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("preferencesName", 0).edit().putInt("versionKey", 222).commit();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return StartApp.follow(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.bratato.example" + path))
                .setComponent(launcher.getComponent()));
    }

    private static void settle() throws Exception {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    /** The activity the screen started last, started. */
    private static Activity next(Activity screen) throws Exception {
        Intent intent = shadowOf(screen).getNextStartedActivity();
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
     * Opens the payment page the screen started as a browser would, follows where the page sends it
     * and hands the web view's result back to the screen.
     */
    private static void pay(Activity screen) throws Exception {
        Intent request = shadowOf(screen).peekNextStartedActivityForResult().intent;
        WebViewActivity page = (WebViewActivity) next(screen);
        String html;
        try (InputStream in = new URL(request.getStringExtra("webUrl")).openStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Matcher redirect = Pattern.compile("url=([^\"]+)").matcher(html);
        redirect.find();
        WebView view = page.findViewById(R.id.web_view);
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, redirect.group(1));
        shadowOf(screen).receiveResult(request, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        settle();
    }

    @Test
    public void listingFeeGoesToThePaymentPageAndAnUnpaidPaymentEndsInFailure() throws Exception {
        signIn("ann@example.com", "annpass1");
        Activity checkout = open("/ads/a1017/products");
        assertEquals("LKR 500", text(checkout, R.id.listing_fee_price));

        click(checkout, R.id.listing_fee_checkout_continue);
        pay(checkout);

        Activity result = next(checkout);
        assertEquals(AppCheckoutConfirmationActivity.class, result.getClass());
        assertEquals("Payment failed", result.getTitle().toString());
    }
}
