/*
 * Drives the buy-now checkout, job applications, CV replies with picked files, the insurance lead
 * form and the résumé screen through Robolectric, starting each from a deep link or a screen's own
 * buttons and checking both the UI and what the inherited `api` server recorded in its inboxes.
 * `open` resets the shared `SessionManager.INSTANCE` session, optionally signs in, empties the
 * queue of started intents and follows the link. `settle` lets background responses reach the main
 * thread. `next` builds whatever screen the previous one started. Because `getNextStartedActivity`
 * consumes intents in order, each screen must be settled before its successor is read.
 */
package se.bratato.activity.addetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;


import com.drarato.R;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;

import dialogs.ApplyViaDialog;

import java.io.ByteArrayInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import se.bratato.activity.WebViewActivity;
import se.bratato.api.http.HttpRequest;
import se.bratato.activity.myresume.MyResumeActivity;
import se.bratato.widget.LoadingButton;

import session.SessionManager;
import tracking.EventLog;
import start.StandInTest;
import start.StartApp;

/**
 * Buy now, job applications, the insurance lead form and the job résumé, each started as the
 * user does, against the API stand-in.
 */
public class JobsAndBuyNowTest extends StandInTest {

    /**
     * Logs out first because the session is a process-wide singleton, so every test starts signed
     * out unless an email is given.
     */
    private static Activity open(String path, String email, String password) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent link = link(path);
        SessionManager.INSTANCE.logout();
        if (email != null) {
            SessionManager.INSTANCE.login(email, password).subscribe();
            // Login completes asynchronously, so this polls up to 100 settle rounds; if it never
            // finishes, the loop just ends and the link is followed signed out.
            for (int i = 0; i < 100 && !SessionManager.INSTANCE.isLoggedIn(); i++) {
                settle();
            }
        }
        // Each call pops one queued intent, so the empty loop discards everything started so far;
        // a later `next` then sees only intents started after this link.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // what an earlier screen started is not followed
        }
        return StartApp.follow(link);
    }

    private static void settle() throws InterruptedException {
        // Each of the 30 rounds advances the main looper's clock by 50 ms (1.5 s in all) and
        // sleeps 30 ms of real time (0.9 s), giving work on other threads time to post back.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(30);
        }
    }

    /**
     * Pops the oldest started intent, asserts its target class, runs create/start/resume via
     * `setup`, then settles so the new screen's first requests finish; if nothing was started the
     * intent is null and `getComponent` throws.
     */
    private static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    /**
     * The id passed is the `TextInputLayout` wrapper's, not the field's; the text goes to the
     * `EditText` inside it.
     */
    private static void type(Activity activity, int layout, String text) {
        ((TextInputLayout) activity.findViewById(layout)).getEditText().setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The views of the type under root, in layout order. */
    private static <T extends View> List<T> views(View root, Class<T> type) {
        // Collects depth-first in pre-order, so the root comes before its children and siblings
        // keep their layout order.
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        // The `instanceof` test in the loop condition makes plain views contribute only
        // themselves.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            found.addAll(views(((ViewGroup) root).getChildAt(i), type));
        }
        return found;
    }

    /** The first view under root showing the text, or null. */
    private static TextView shown(View root, String text) {
        // Exact, case-sensitive match; the earliest view in pre-order wins.
        for (TextView view : views(root, TextView.class)) {
            if (view.getText().toString().equals(text)) {
                return view;
            }
        }
        return null;
    }

    private static String toast() {
        // Only the most recent toast is visible here, so each assertion must follow the action
        // that shows it.
        return ShadowToast.getTextOfLatestToast();
    }

    /** Opens the checkout of a1001 from its buy button and fills in the address in the named area. */
    private static BuyNowCheckoutActivity checkout(String area, String phone) throws Exception {
        // Opened signed out; the buy button still leads straight to the checkout.
        Activity ad = open("/ads/a1001", null, null);
        ad.findViewById(R.id.ad_detail_contact_buy).performClick();
        settle();
        BuyNowCheckoutActivity checkout = next(ad, BuyNowCheckoutActivity.class);
        type(checkout, R.id.buy_now_address_name, "Dilan Silva");
        type(checkout, R.id.buy_now_address_phone, phone);
        type(checkout, R.id.buy_now_address_address, "12 Temple Road");
        Spinner areas = checkout.findViewById(R.id.buy_now_address_location);
        // Position 0 is never selected; if several items equal the area the last one wins, and if
        // none does the selection is left unchanged.
        for (int i = 1; i < areas.getCount(); i++) {
            if (area.equals(areas.getItemAtPosition(i))) {
                areas.setSelection(i);
            }
        }
        settle();
        return checkout;
    }

    @Test
    public void buyNowCashOnDeliveryOrdersAndConfirmsWithTheBreakdownAndShop() throws Exception {
        BuyNowCheckoutActivity checkout = checkout("Lake City", "0771234567");
        // Continue stays disabled until the terms box is ticked.
        assertTrue(!checkout.findViewById(R.id.buy_now_checkout_continue).isEnabled());
        checkout.findViewById(R.id.buy_now_address_tnc).performClick();
        checkout.findViewById(R.id.buy_now_checkout_continue).performClick();
        settle();
        // The first continue moves to the charges step, whose delivery fee follows the chosen
        // area.
        assertEquals("Rs 450", text(checkout, R.id.buy_now_charges_delivery));

        checkout.findViewById(R.id.buy_now_charges_cod).performClick();
        checkout.findViewById(R.id.buy_now_checkout_continue).performClick();
        settle();
        // Choosing cash on delivery and continuing sends the order, which shows up as the first
        // entry in the "offers" inbox.
        JsonObject order = api.inbox("offers").get(0);
        assertEquals("a1001", order.get("ad_id").getAsString());
        BuyNowCheckoutConfirmationActivity confirmation = next(checkout, BuyNowCheckoutConfirmationActivity.class);
        assertEquals("Rs 85,450", text(confirmation, R.id.buy_now_item_total_price));
        assertTrue(text(confirmation, R.id.buy_now_checkout_special_offer_text).startsWith("Harbour Tech Ltd"));
        confirmation.findViewById(R.id.buy_now_checkout_explore_dsd_shop).performClick();
        // Only checks that some screen was started by the shop button, not which one.
        assertTrue(shadowOf(confirmation).getNextStartedActivity() != null);
    }

    @Test
    public void buyNowToAnUnverifiedNumberConfirmsOnceTheSentCodeIsTyped() throws Exception {
        // With this number the second continue shows a verification step instead of placing the
        // order.
        BuyNowCheckoutActivity checkout = checkout("Capital City", "0701112233");
        checkout.findViewById(R.id.buy_now_address_tnc).performClick();
        checkout.findViewById(R.id.buy_now_checkout_continue).performClick();
        settle();
        checkout.findViewById(R.id.buy_now_checkout_continue).performClick();
        settle();
        type(checkout, R.id.buy_now_verification_code, "12345");
        checkout.findViewById(R.id.buy_now_verification_verify).performClick();
        settle();
        // A wrong code keeps the checkout open with the unknown-error toast; `api.lastPin()` then
        // supplies the code the server actually sent.
        assertEquals(checkout.getString(R.string.enter_pin_code_error_unknown_error), toast());

        type(checkout, R.id.buy_now_verification_code, api.lastPin());
        checkout.findViewById(R.id.buy_now_verification_verify).performClick();
        settle();
        next(checkout, BuyNowCheckoutConfirmationActivity.class);
    }

    /**
     * Orders a1001 paid online, paying the order first when paid (the billing stand-in's test-only
     * way), and gives the checkout what the payment page's web view returns; the confirmation follows.
     */
    private static BuyNowCheckoutConfirmationActivity payOnline(boolean paid) throws Exception {
        BuyNowCheckoutActivity checkout = checkout("Capital City", "0771234567");
        checkout.findViewById(R.id.buy_now_address_tnc).performClick();
        checkout.findViewById(R.id.buy_now_checkout_continue).performClick();
        settle();
        checkout.findViewById(R.id.buy_now_charges_online).performClick();
        checkout.findViewById(R.id.buy_now_checkout_continue).performClick();
        settle();
        // The checkout starts the payment page for a result; that same intent is used to build the
        // page and later to deliver its result back.
        ShadowActivity.IntentForResult payment = shadowOf(checkout).getNextStartedActivityForResult();
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, payment.intent).setup().get();
        List<JsonObject> offers = api.inbox("offers");
        if (paid) {
            // The order just placed is the inbox's last entry; marking it paid before the redirect
            // below changes where the payment page sends the browser.
            api.markPaid(offers.get(offers.size() - 1).get("id").getAsString());
        }

        // The web view's engine: the stand-in's payment page sends it on to the success or failure address.
        WebView web = page.findViewById(R.id.web_view);
        // The page's last loaded address carries the amount; the host is rewritten to `api.url()`
        // so the request reaches the test server.
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url.endsWith("amount=85250.0"));
        HttpURLConnection connection = (HttpURLConnection) new URL(url.replace("https://www.bratato.example/", api.url())).openConnection();
        // Redirects are not followed so the `Location` header can be read and passed to the page's
        // `WebViewClient`, as if the web view had navigated there; the client sets the page's
        // result.
        connection.setInstanceFollowRedirects(false);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, connection.getHeaderField("Location"));
        // The page's result code and intent go back to the checkout paired with the original
        // request intent.
        shadowOf(checkout).receiveResult(payment.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        settle();
        return next(checkout, BuyNowCheckoutConfirmationActivity.class);
    }

    private static String lastPaymentStatus() {
        // Reads the most recently placed order, which is the one `payOnline` created.
        List<JsonObject> offers = api.inbox("offers");
        return offers.get(offers.size() - 1).get("payment_status").getAsString();
    }

    @Test
    public void buyNowOnlineUnpaidShowsThePaymentFailureAndRecordsIt() throws Exception {
        BuyNowCheckoutConfirmationActivity confirmation = payOnline(false);

        assertEquals(View.VISIBLE, confirmation.findViewById(R.id.buy_now_checkout_confirmation_payment_failed_title).getVisibility());
        assertEquals("failure", lastPaymentStatus());
    }

    @Test
    public void buyNowOnlinePaidConfirmsAndRecordsTheSuccess() throws Exception {
        BuyNowCheckoutConfirmationActivity confirmation = payOnline(true);

        assertEquals(View.GONE, confirmation.findViewById(R.id.buy_now_checkout_confirmation_payment_failed_title).getVisibility());
        assertEquals("success", lastPaymentStatus());

        // The screen recreated (a rotation) reports the purchase no second time.
        ActivityController<BuyNowCheckoutConfirmationActivity> shown =
                Robolectric.buildActivity(BuyNowCheckoutConfirmationActivity.class, confirmation.getIntent()).setup();
        // Cleared after the first `setup` so only events logged by the recreation are examined.
        EventLog.clear();
        shown.recreate();
        assertTrue(EventLog.getEvents().stream().noneMatch(event -> event.contains("PlaceOrderConfirm")));
    }

    @Test
    public void applyingThroughTheDashboardAsksTheMissingResumeFieldsThenAppliesOnce() throws Exception {
        FragmentActivity ad = (FragmentActivity) open("/ads/a1012", null, null);
        ad.findViewById(R.id.ad_detail_job_contact_apply).performClick();
        // Signed out, the apply button asks for sign-in for a result; the request code must be
        // 399.
        ShadowActivity.IntentForResult signIn = shadowOf(ad).getNextStartedActivityForResult();
        assertEquals(399, signIn.requestCode);
        SessionManager.INSTANCE.login("ann@example.com", "annpass1").subscribe();
        settle();
        // Signing in first and then delivering RESULT_OK makes the ad screen show the application
        // form in its fragment container.
        shadowOf(ad).receiveResult(signIn.intent, Activity.RESULT_OK, null);
        settle();
        View form = ad.getSupportFragmentManager().findFragmentById(R.id.ad_detail_fragment_container).getView();
        views(form, EditText.class).get(0).setText("Ann Perera");
        // The first text field and the first spinner are filled, and the first `LoadingButton` in
        // the form submits.
        views(form, Spinner.class).get(0).setSelection(4);
        views(form, LoadingButton.class).get(0).performClick();
        settle();

        JsonObject application = api.inbox("applications").get(0);
        assertEquals("u1", application.get("account_id").getAsString());
        ApplyViaDialog done = (ApplyViaDialog) ad.getSupportFragmentManager().findFragmentByTag("ApplyViaSuccess");
        // Dismissing the success dialog finishes the ad screen.
        done.getDialog().dismiss();
        settle();
        assertTrue(ad.isFinishing());

        // Reopened signed in; a second apply only toasts "already applied" and the inbox still
        // holds one application.
        Activity again = open("/ads/a1012", "ann@example.com", "annpass1");
        assertEquals(AdDetailActivity.class, again.getClass());
        again.findViewById(R.id.ad_detail_job_contact_apply).performClick();
        settle();
        assertEquals(again.getString(R.string.ad_detail_job_already_applied), toast());
        assertEquals(1, api.inbox("applications").size());
    }

    @Test
    public void jobsTakingApplicationsOnTheirSiteOrByPhoneOfferThat() throws Exception {
        FragmentActivity site = (FragmentActivity) open("/ads/a1101", null, null);
        site.findViewById(R.id.ad_detail_job_contact_apply).performClick();
        settle();
        // An ad that takes applications on its site shows a dialog tagged "apply_job_url"; its
        // positive button starts a view intent carrying the job's address.
        DialogFragment apply = (DialogFragment) site.getSupportFragmentManager().findFragmentByTag("apply_job_url");
        ((AlertDialog) apply.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("https://careers.lakecity.example/office-assistant", shadowOf(site).getNextStartedActivity().getDataString());

        FragmentActivity phone = (FragmentActivity) open("/ads/a1102", null, null);
        phone.findViewById(R.id.ad_detail_job_contact_apply).performClick();
        settle();
        // An ad that takes applications by phone shows a `ChooserDialog` instead.
        assertTrue(phone.getSupportFragmentManager().findFragmentByTag("chooser_dialog") instanceof ChooserDialog);
    }

    /** The files a user picks: content://picked/{name}, a PDF when the name says so. */
    public static class PickedFiles extends ContentProvider {
        @Override
        public boolean onCreate() {
            // Serves fake picked files: the type comes from the name's suffix and the display name
            // from the last path segment; inserts, deletes and updates change nothing.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            // A path ending in ".pdf" reports "application/pdf"; any other name, such as
            // "setup.exe", reports a generic binary type.
            return uri.getPath().endsWith(".pdf") ? "application/pdf" : "application/octet-stream";
        }

        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] arguments, String order) {
            // Ignores the requested columns and selection and always returns one row holding only
            // the display name.
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
            cursor.addRow(new Object[]{uri.getLastPathSegment()});
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] arguments) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] arguments) {
            return 0;
        }
    }

    /**
     * Registers a stream of `size` zero bytes for the file, taps upload, then answers the picker
     * with the file's address, so the reply screen reads the type, name and size through the
     * provider and resolver.
     */
    private static void pick(AdReplyJobActivity reply, String name, int size) throws Exception {
        Uri file = Uri.parse("content://picked/" + name);
        shadowOf(reply.getContentResolver()).registerInputStreamSupplier(file, () -> new ByteArrayInputStream(new byte[size]));
        reply.findViewById(R.id.ad_reply_job_upload_file).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(reply).getNextStartedActivityForResult();
        shadowOf(reply).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(file));
        settle();
    }

    @Test
    public void replyingToAJobChecksTheFormAndTheFilesThenSendsTheCv() throws Exception {
        // Registered under the authority "picked" before any pick so the resolver can answer type
        // and name queries.
        Robolectric.buildContentProvider(PickedFiles.class).create("picked");
        Activity ad = open("/ads/a1013", "bob@example.com", "bobpass1");
        ad.findViewById(R.id.ad_detail_job_contact_apply).performClick();
        AdReplyJobActivity reply = next(ad, AdReplyJobActivity.class);
        type(reply, R.id.ad_reply_job_name_input_layout, "Bob Silva");
        type(reply, R.id.ad_reply_job_message_input_layout, "I have five years of help desk work.");
        reply.findViewById(R.id.ad_reply_job_send).performClick();
        // Sending with no file and no email is refused with the incorrect-information toast.
        assertEquals(reply.getString(R.string.default_notification_incorrect_information), toast());

        pick(reply, "setup.exe", 100);
        assertEquals(reply.getString(R.string.ad_reply_job_notification_format_error), toast());
        // One byte over 10 MiB (10,485,761 bytes) is rejected as too large even though it is a
        // PDF.
        pick(reply, "scan.pdf", 10 * 1024 * 1024 + 1);
        assertEquals(reply.getString(R.string.ad_reply_job_notification_file_too_large_error), toast());
        pick(reply, "cv.pdf", 2000);
        // Only after a valid PDF and an email does sending finish the screen and record the reply
        // with the file's name.
        type(reply, R.id.ad_reply_job_email_input_layout, "bob@example.com");
        reply.findViewById(R.id.ad_reply_job_send).performClick();
        settle();

        assertTrue(reply.isFinishing());
        JsonObject sent = api.inbox("replies").get(0);
        assertEquals("a1013", sent.get("ad_id").getAsString());
        assertEquals("cv.pdf", sent.getAsJsonArray("files").get(0).getAsJsonObject().get("name").getAsString());
    }

    @Test
    public void insuranceQuotesCheckThePhoneThenSendTheLead() throws Exception {
        Activity ad = open("/ads/a1006", null, null);
        ad.findViewById(R.id.ad_detail_get_quotes_title).performClick();
        // A five-digit number is refused and no lead is stored.
        type(ad, R.id.ad_detail_lead_generation_phone_input_layout, "12345");
        ad.findViewById(R.id.ad_detail_lead_generation_get_quotes_button).performClick();
        settle();
        assertEquals(ad.getString(R.string.default_notification_incorrect_information), toast());
        assertTrue(api.inbox("leads").isEmpty());

        type(ad, R.id.ad_detail_lead_generation_phone_input_layout, "0771234567");
        ad.findViewById(R.id.ad_detail_lead_generation_get_quotes_button).performClick();
        settle();
        JsonObject lead = api.inbox("leads").get(0);
        assertEquals("a1006", lead.get("ad_id").getAsString());
        assertEquals("0771234567", lead.get("phone_number").getAsString());
        assertTrue(((FragmentActivity) ad).getSupportFragmentManager().findFragmentByTag("lead_generation_success") != null);
    }

    @Test
    public void theResumeSavesASectionAndShowsItsValuesAfterTheReload() throws Exception {
        // The résumé link opens `MyResumeActivity` when signed in.
        Activity resume = open("/my-resume", "chandra@example.com", "chandra1");
        assertEquals(MyResumeActivity.class, resume.getClass());
        View root = resume.findViewById(R.id.my_resume_fragment_container);
        shown(root, "Personal details").performClick();
        settle();
        views(root, EditText.class).get(0).setText("Chandra Fernando");
        List<LoadingButton> buttons = views(root, LoadingButton.class);
        // The last `LoadingButton` under the container saves the opened section.
        buttons.get(buttons.size() - 1).performClick();
        settle();

        assertTrue(shown(root, "Full name: Chandra Fernando") != null);
        shown(root, resume.getString(R.string.resume_next)).performClick();
        settle();
        assertEquals("Education", text(resume, R.id.my_resume_progress_indicator_title));
    }

    @Test
    public void theResumeMenuDoesNothingWhileNoSectionIsShown() throws Exception {
        // Port 1 on loopback refuses connections, so the résumé screen loads with no section
        // shown.
        HttpRequest.BASE_URL = "http://127.0.0.1:1/";
        MyResumeActivity resume = Robolectric.buildActivity(MyResumeActivity.class).setup().get();
        settle();
        assertTrue(shadowOf(resume).getOptionsMenu().findItem(R.id.my_resume_menu_edit).isVisible());

        // The edit item is visible, but clicking it must leave the screen open.
        shadowOf(resume).clickMenuItem(R.id.my_resume_menu_edit);
        assertTrue(!resume.isFinishing());
    }
}
