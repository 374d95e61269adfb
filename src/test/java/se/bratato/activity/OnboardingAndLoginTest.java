package se.bratato.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;


import com.drarato.R;
import com.google.android.material.textfield.TextInputLayout;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import i9.AppLocale;
import session.SessionManager;
import start.StandInTest;
import start.StartApp;

/**
 * The intro (language, find ads near me, close, post, one-tap) and the sign-in screen
 * (e-mail log in, create an account, social buttons, forgot password), against the API stand-in.
 */
public class OnboardingAndLoginTest extends StandInTest {

    /**
     * Signed out and intro not done, so the launch chain always ends on the intro.
     */
    @Before
    public void loggedOutFirstRun() {
        SessionManager.INSTANCE.logout();
        SessionManager.INSTANCE.setIntroCompleted(false);
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static IntroActivity intro() throws Exception {
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        // The cast fails the test if the launch chain ends on any other screen.
        return (IntroActivity) StartApp.follow(launcher);
    }

    /**
     * Up to 300 rounds, each advancing the looper 100 ms and sleeping 50 ms. It returns quietly on
     * timeout, so each caller asserts the outcome itself.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    /**
     * A fixed 1.5 s of looper time (15 steps of 100 ms) for work that has no condition to poll.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    /**
     * Grants fine location and turns the network and GPS providers on or off together; the manager
     * is returned so a test can feed it a position.
     */
    private static LocationManager locations(Activity screen, boolean on) {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) screen.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, on);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        return manager;
    }

    /**
     * The boolean chooses which form the screen opens in; true gives the e-mail log in form the
     * sign-in tests fill directly.
     */
    private static RegisterActivity register(boolean signIn) {
        Intent intent = RegisterActivity.createIntentWithActions(app(), signIn, "Sign in", "Sign up");
        return Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
    }

    private static void type(Activity screen, int layout, String text) {
        ((TextInputLayout) screen.findViewById(layout)).getEditText().setText(text);
    }

    private static CharSequence error(Activity screen, int layout) {
        return ((TextInputLayout) screen.findViewById(layout)).getError();
    }

    /**
     * signUp and signIn press the same register_register_button; what it submits depends on which
     * form the screen is showing.
     */
    private static void signUp(RegisterActivity screen, String name, String email, String password, String confirm) {
        type(screen, R.id.register_name_input_layout, name);
        type(screen, R.id.register_email_input_layout, email);
        type(screen, R.id.register_password_layout, password);
        type(screen, R.id.register_password_confirm_layout, confirm);
        screen.findViewById(R.id.register_register_button).performClick();
    }

    private static void signIn(RegisterActivity screen, String email, String password) {
        type(screen, R.id.register_email_input_layout, email);
        type(screen, R.id.register_password_layout, password);
        screen.findViewById(R.id.register_register_button).performClick();
    }

    /** The red message the sign-in screen puts in its snackbar. */
    private static String redMessage(Activity screen) {
        // Looked up from the window's decor view; null when no message view is present, which is
        // how a closed message is detected.
        TextView message = screen.getWindow().getDecorView().findViewById(R.id.notification_message);
        return message == null ? null : message.getText().toString();
    }

    /**
     * Taps the red message's close icon and waits until it is gone. The snackbar manager outlives
     * the test, and its screen is never destroyed: a bar left up stays current, and the next test's
     * bar, held only weakly while the old one slides out, is lost if a GC runs meanwhile.
     */
    private static void closeRedMessage(Activity screen) throws InterruptedException {
        screen.getWindow().getDecorView().findViewById(R.id.notification_close).performClick();
        waitFor(() -> redMessage(screen) == null);
    }

    @Test
    public void choosingALanguageOnTheIntroSetsTheAppLocaleAndItsTexts() throws Exception {
        IntroActivity intro = intro();
        ViewGroup picker = intro.findViewById(R.id.intro_locale_picker);

        // Child 1 of the picker switches the app to the si locale, and the intro's texts are
        // redrawn in it after settling.
        picker.getChildAt(1).performClick();
        settle();

        assertEquals("si", AppLocale.INSTANCE.getLocale().getLanguage());
        assertEquals("මුදල් උපයන්න පටන් ගන්න",
                ((TextView) intro.findViewById(R.id.start_making_money)).getText().toString());
        // Put back to English, since the locale lives in a singleton that outlasts this test.
        AppLocale.INSTANCE.setLocale("en");
    }

    @Test
    public void findAdsNearMeStoresTheNearestLocationAndCompletesTheIntro() throws Exception {
        IntroActivity intro = intro();
        LocationManager manager = locations(intro, true);

        intro.findViewById(R.id.intro_find_ads).performClick();
        // The position fed in is expected to resolve to the stored location with id 11 and to
        // finish the intro as onboarded.
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(6.93);
        here.setLongitude(79.85);
        shadowOf(manager).simulateLocation(here);
        waitFor(intro::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(intro).getResultCode());
        assertEquals(11, SessionManager.INSTANCE.getLocation().getId());
        assertTrue(SessionManager.INSTANCE.isOnboarded());
    }

    @Test
    public void locationOffAsksForConsentAndNotNowCompletesTheIntro() throws Exception {
        IntroActivity intro = intro();
        locations(intro, false);

        intro.findViewById(R.id.intro_find_ads).performClick();
        // With location off, a consent dialog appears; its negative button still completes the
        // intro.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(intro::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(intro).getResultCode());
        assertTrue(SessionManager.INSTANCE.isOnboarded());
    }

    @Test
    public void locationOffOpenSettingsKeepsTheIntroOpen() throws Exception {
        IntroActivity intro = intro();
        locations(intro, false);

        intro.findViewById(R.id.intro_find_ads).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();

        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(intro).getNextStartedActivity().getAction());
        assertFalse(intro.isFinishing());
    }

    @Test
    public void noPositionWithinTheTimeoutCompletesTheIntro() throws Exception {
        IntroActivity intro = intro();
        locations(intro, true);

        intro.findViewById(R.id.intro_find_ads).performClick();
        // No position is fed; 16 s of looper time runs past the screen's wait for a fix, after
        // which it finishes with RESULT_OK anyway.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));

        assertTrue(intro.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(intro).getResultCode());
    }

    @Test
    public void closeCompletesTheIntroAndBackLeavesIt() throws Exception {
        IntroActivity intro = intro();
        intro.findViewById(R.id.intro_close).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(intro).getResultCode());
        assertTrue(SessionManager.INSTANCE.isOnboarded());

        // Onboarding is reset so a second intro can be launched; back on it cancels and leaves
        // onboarding unset.
        SessionManager.INSTANCE.setIntroCompleted(false);
        IntroActivity again = intro();
        again.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
        assertFalse(SessionManager.INSTANCE.isOnboarded());
    }

    @Test
    public void postingFromTheIntroSignsInFirstThenGoesOnToPost() throws Exception {
        IntroActivity intro = intro();

        intro.findViewById(R.id.intro_post_ad).performClick();
        Intent registration = shadowOf(intro).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), registration.getComponent().getClassName());
        // A successful sign-in result makes the intro finish with result code 1, the value of
        // RESULT_FIRST_USER.
        shadowOf(intro).receiveResult(registration, Activity.RESULT_OK, null);

        assertEquals(1, shadowOf(intro).getResultCode());
        assertTrue(intro.isFinishing());
    }

    @Test
    public void postingFromTheIntroWhenLoggedInGoesStraightOn() throws Exception {
        IntroActivity intro = intro();
        // With a session already in place, posting finishes with the same code and starts no
        // sign-in screen.
        SessionManager.INSTANCE.login("ann@example.com", "annpass1").subscribe();
        waitFor(SessionManager.INSTANCE::isLoggedIn);

        intro.findViewById(R.id.intro_post_ad).performClick();

        assertEquals(1, shadowOf(intro).getResultCode());
        assertNull(shadowOf(intro).getNextStartedActivity());
    }

    @Test
    public void oneTapFindsNoAccountAndTheIntroStaysOpen() throws Exception {
        IntroActivity intro = intro();

        // Right after launch, with no account for one-tap sign-in to find, the intro stays open,
        // no one is signed in and no toast is shown.
        assertFalse(intro.isFinishing());
        assertFalse(SessionManager.INSTANCE.isLoggedIn());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void aGoogleSignInThatEndsAfterTheIntroWasRecreatedLeavesItOpen() throws Exception {
        // Recreated before any result arrives; the cancelled and then successful results below
        // must leave the intro open with nobody signed in.
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().recreate().get();

        shadowOf(intro).callOnActivityResult(2303, Activity.RESULT_CANCELED, null);
        shadowOf(intro).callOnActivityResult(2303, Activity.RESULT_OK, new Intent());

        assertFalse(intro.isFinishing());
        assertFalse(SessionManager.INSTANCE.isLoggedIn());
    }

    @Test
    public void logInWithEmailAndPassword() throws Exception {
        RegisterActivity screen = register(true);

        signIn(screen, "ann@example.com", "annpass1");
        waitFor(screen::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(api.account("ann@example.com").get("id").getAsString(), SessionManager.INSTANCE.getAccountId());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Ann"));
    }

    @Test
    public void aWrongPasswordIsRefusedWithTheRedMessage() throws Exception {
        RegisterActivity screen = register(true);

        signIn(screen, "ann@example.com", "wrongpass");
        // The refusal shows in the snackbar, not a toast; closing it keeps it from lingering into
        // the next test.
        waitFor(() -> redMessage(screen) != null);

        assertEquals(screen.getString(R.string.login_notification_error), redMessage(screen));
        assertFalse(screen.isFinishing());
        assertFalse(SessionManager.INSTANCE.isLoggedIn());
        closeRedMessage(screen);
        assertNull(redMessage(screen));
    }

    @Test
    public void createAnAccount() throws Exception {
        RegisterActivity screen = register(false);
        // Switch to the e-mail form, then to the sign-up form, before filling it.
        screen.findViewById(R.id.sign_in_sign_up_email_button).performClick();
        screen.findViewById(R.id.register_signup_button).performClick();

        signUp(screen, "Kasun Perera", "kasun@example.com", "kasunpass", "kasunpass");
        waitFor(screen::isFinishing);

        // A new account finishes with RESULT_FIRST_USER rather than RESULT_OK, and the new account
        // is signed in.
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(screen).getResultCode());
        assertNotNull(api.account("kasun@example.com"));
        assertEquals(api.account("kasun@example.com").get("id").getAsString(), SessionManager.INSTANCE.getAccountId());
    }

    @Test
    public void anEmailAlreadyRegisteredIsRefused() throws Exception {
        RegisterActivity screen = register(true);
        screen.findViewById(R.id.register_signup_button).performClick();

        signUp(screen, "Ann Again", "bob@example.com", "secret12", "secret12");
        waitFor(() -> redMessage(screen) != null);

        assertEquals(screen.getString(R.string.register_notification_error_already_registered), redMessage(screen));
        assertFalse(SessionManager.INSTANCE.isLoggedIn());
        closeRedMessage(screen);
        assertNull(redMessage(screen));
    }

    @Test
    public void signInRulesNeedAValidEmailAndAPasswordOf5To20() throws Exception {
        RegisterActivity screen = register(true);

        // An address without a dot after the @ and a 4-character password both get an error, with
        // the incorrect-information toast.
        signIn(screen, "ann@example", "abcd");
        assertNotNull(error(screen, R.id.register_email_input_layout));
        assertNotNull(error(screen, R.id.register_password_layout));
        assertEquals(screen.getString(R.string.default_notification_incorrect_information), ShadowToast.getTextOfLatestToast());

        // An empty address and a 21-character password both get an error.
        signIn(screen, "", "abcdefghijklmnopqrstu");
        assertNotNull(error(screen, R.id.register_email_input_layout));
        assertNotNull(error(screen, R.id.register_password_layout));

        // A valid address and a 5-character password clear both errors.
        signIn(screen, "ann@example.com", "abcde");
        assertNull(error(screen, R.id.register_email_input_layout));
        assertNull(error(screen, R.id.register_password_layout));
    }

    @Test
    public void signUpRulesNeedANameOf2To40AndAMatchingConfirmation() throws Exception {
        RegisterActivity screen = register(true);
        screen.findViewById(R.id.register_signup_button).performClick();

        // A one-letter name and a mismatched confirmation both get an error.
        signUp(screen, "D", "dee@example.com", "secret12", "secret13");
        assertNotNull(error(screen, R.id.register_name_input_layout));
        assertNotNull(error(screen, R.id.register_password_confirm_layout));

        // 41 letters still fail the name, while a matching confirmation clears that error; no
        // account is created throughout.
        signUp(screen, "D".repeat(41), "dee@example.com", "secret12", "secret12");
        assertNotNull(error(screen, R.id.register_name_input_layout));
        assertNull(error(screen, R.id.register_password_confirm_layout));
        assertNull(api.account("dee@example.com"));
    }

    @Test
    public void theGoogleAndFacebookButtonsFindNoAccountAndSignNobodyIn() throws Exception {
        RegisterActivity screen = register(false);

        // Neither button finds an account here, so the screen stays open and no one is signed in.
        screen.findViewById(R.id.sign_in_google_login_button).performClick();
        screen.findViewById(R.id.sign_in_facebook_login_button).performClick();
        settle();

        assertFalse(screen.isFinishing());
        assertFalse(SessionManager.INSTANCE.isLoggedIn());
    }

    @Test
    public void forgotPasswordSendsAResetLinkToTheAddressGiven() throws Exception {
        RegisterActivity screen = register(true);

        screen.findViewById(R.id.register_forgot_password).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's e-mail field is the first child of its custom frame.
        EditText email = (EditText) ((ViewGroup) dialog.findViewById(R.id.custom)).getChildAt(0);
        email.setText("bob@example.com");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !dialog.isShowing());

        assertNotNull(api.passwordResetToken("bob@example.com"));
        assertEquals(screen.getString(R.string.forgot_password_sent), ShadowToast.getTextOfLatestToast());
    }
}
