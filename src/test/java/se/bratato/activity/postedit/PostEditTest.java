package se.bratato.activity.postedit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import apistub.ApiServer;

import java.time.Duration;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import aa.CategoryChecks;
import com.drarato.R;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import se.bratato.mvvm.view.activity.PostAdV2Activity;
import session.SessionManager;
import start.StartApp;

/**
 * Posting and editing an ad (both editors) and verifying a phone number, against the API stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PostEditTest {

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

    private static void logIn(String email, String password) throws InterruptedException {
        SessionManager.INSTANCE.setIntroCompleted(true);
        if (SessionManager.INSTANCE.isLoggedIn()) {
            return;
        }
        SessionManager.INSTANCE.login(email, password).subscribe();
        for (int i = 0; i < 100 && !SessionManager.INSTANCE.isLoggedIn(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertTrue(SessionManager.INSTANCE.isLoggedIn());
    }



    private static void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    /** Types a number and its PIN as the stand-in issued it; returns the finished PIN screen. */
    private static Activity verify(String number, boolean rightPin) throws Exception {
        Activity numberScreen = Robolectric.buildActivity(VerifyPhoneNumberActivity.class, VerifyPhoneNumberActivity.createIntent(
                RuntimeEnvironment.getApplication(), CategoryChecks.CategoryType.DEFAULT, false)).setup().get();
        com.google.android.material.textfield.TextInputLayout input = numberScreen.findViewById(R.id.verify_phone_number_form_phone_number);
        input.getEditText().setText(number);
        numberScreen.findViewById(R.id.verify_phone_number_send).performClick();
        settle();
        Intent pinIntent = shadowOf(numberScreen).getNextStartedActivity();
        assertEquals(VerifyPhonePINCodeActivity.class.getName(), pinIntent.getComponent().getClassName());
        Activity pinScreen = Robolectric.buildActivity(VerifyPhonePINCodeActivity.class, pinIntent).setup().get();
        com.google.android.material.textfield.TextInputLayout pin = pinScreen.findViewById(R.id.verify_phone_input);
        pin.getEditText().setText(rightPin ? api.pin(number) : "0000".equals(api.pin(number)) ? "1111" : "0000");
        pinScreen.findViewById(R.id.verify_pin_code).performClick();
        settle();
        return pinScreen;
    }

    @Test
    public void verifyPhoneNumberWithThePinTheServerSent() throws Exception {
        logIn("ann@example.com", "annpass1");

        Activity pinScreen = verify("0779998887", true);

        assertTrue(pinScreen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pinScreen).getResultCode());
        assertEquals("0779998887", shadowOf(pinScreen).getResultIntent().getStringExtra("phone_number"));
    }

    @Test
    public void wrongPinIsRefused() throws Exception {
        logIn("ann@example.com", "annpass1");

        Activity pinScreen = verify("0779998886", false);

        assertTrue(!pinScreen.isFinishing());
        assertEquals(pinScreen.getString(R.string.enter_pin_code_invalid_pin_try_again), ShadowToast.getTextOfLatestToast());
    }

    /** The view under root whose text is the given text. */
    private static TextView withText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = withText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void editAnAdSavesTheChange() throws Exception {
        logIn("ann@example.com", "annpass1");

        Activity editor = StartApp.follow(PostEditAdActivity.createEditIntent(RuntimeEnvironment.getApplication(), "a1002"));
        withText(editor.getWindow().getDecorView(), "iPhone 12 mini, like new").setText("iPhone 12 mini, 64 GB");
        editor.findViewById(R.id.post_edit_post).performClick();
        settle();

        assertEquals("iPhone 12 mini, 64 GB", api.ad("a1002").get("title").getAsString());
        assertTrue(editor.isFinishing());
    }


    @Test
    public void editAnAdWithTheV2Editor() throws Exception {
        logIn("ann@example.com", "annpass1");

        Activity editor = StartApp.follow(PostAdV2Activity.createEditIntent(RuntimeEnvironment.getApplication(), "a1005"));
        withText(editor.getWindow().getDecorView(), "iPad Air 4th generation").setText("iPad Air 4th gen, 256 GB");
        withText(editor.getWindow().getDecorView(), "Save changes").performClick();
        settle();

        assertEquals("iPad Air 4th gen, 256 GB", api.ad("a1005").get("title").getAsString());
    }


    @Test
    public void aShortPhoneNumberIsNotSent() throws Exception {
        logIn("ann@example.com", "annpass1");
        Activity numberScreen = Robolectric.buildActivity(VerifyPhoneNumberActivity.class, VerifyPhoneNumberActivity.createIntent(
                RuntimeEnvironment.getApplication(), CategoryChecks.CategoryType.DEFAULT, false)).setup().get();
        ((com.google.android.material.textfield.TextInputLayout) numberScreen.findViewById(R.id.verify_phone_number_form_phone_number))
                .getEditText().setText("0771");
        numberScreen.findViewById(R.id.verify_phone_number_send).performClick();
        settle();

        assertEquals(numberScreen.getString(R.string.default_notification_incorrect_information), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(numberScreen).getNextStartedActivity());
        assertEquals(null, api.pin("0771"));
    }

    @Test
    public void postingWithEmptyRequiredFieldsIsRefused() throws Exception {
        StartApp.follow(RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
        logIn("ann@example.com", "annpass1");
        int ads = api.adIds("u1").size();

        Activity editor = StartApp.follow(PostEditAdActivity.createIntentForCategoryAndType(RuntimeEnvironment.getApplication(), 102, "for_sale"));
        editor.findViewById(R.id.post_edit_automatic_yes).performClick();
        settle();
        editor.findViewById(R.id.post_edit_post).performClick();
        settle();

        assertEquals(editor.getString(R.string.default_notification_incorrect_information), ShadowToast.getTextOfLatestToast());
        assertEquals(ads, api.adIds("u1").size());
    }
}
