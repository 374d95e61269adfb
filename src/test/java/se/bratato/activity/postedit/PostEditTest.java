/*
 * Drives the post-ad, edit-ad and phone-verification screens under Robolectric and checks the
 * results against the test API server reached through `api`. The tests read that server back for
 * ads, ad ids and issued PINs. Each test logs in through SessionManager, then builds or follows
 * activities, fills their views, clicks, and calls settle so queued main-looper work and server
 * replies land before asserting. View-tree helpers find views by text, hint or type with
 * depth-first walks of the decor view. pickFromGallery and receiveResult take the place of the
 * pickers by feeding results back to the screen that started them.
 */
package se.bratato.activity.postedit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;


import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import aa.CategoryChecks;
import com.drarato.R;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import se.bratato.activity.PromotionActivity;
import se.bratato.mvvm.view.activity.ExpandableCategoryPickerActivity;
import se.bratato.mvvm.view.activity.LocationPickerActivity;
import se.bratato.mvvm.view.activity.PostAdV2Activity;
import session.SessionManager;
import start.StandInTest;
import start.StartApp;

/**
 * Posting and editing an ad (both editors) and verifying a phone number, against the API stand-in.
 */
public class PostEditTest extends StandInTest {

    /**
     * Marks the intro as done so later screens skip it, and returns at once if a session already
     * exists. Otherwise it starts the login and polls up to 100 rounds, each advancing the main
     * looper 100 ms and sleeping 50 ms of real time so the reply can arrive. That is at most 10 s
     * of looper time and about 5 s of waiting, and the final assert fails the test if no session
     * came.
     */
    private static void logIn(String email, String password) throws InterruptedException {
        SessionManager.INSTANCE.setIntroCompleted(true);
        if (SessionManager.INSTANCE.isLoggedIn()) {
            return;
        }
        // The returned result is not handled here; success is observed only through isLoggedIn in
        // the loop below.
        SessionManager.INSTANCE.login(email, password).subscribe();
        for (int i = 0; i < 100 && !SessionManager.INSTANCE.isLoggedIn(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertTrue(SessionManager.INSTANCE.isLoggedIn());
    }



    /**
     * A fixed wait with no exit condition: 30 rounds of 100 ms looper time plus 50 ms real sleep,
     * giving 3 s of looper time and about 1.5 s of wall time for server round trips and the UI
     * posts that follow them.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    /** Types a number and its PIN as the stand-in issued it; returns the finished PIN screen. */
    private static Activity verify(String number, boolean rightPin) throws Exception {
        // Builds the number screen directly with the DEFAULT category type and a false flag, types
        // the number and sends it, then settles so the request is answered before the next started
        // screen is read.
        Activity numberScreen = Robolectric.buildActivity(VerifyPhoneNumberActivity.class, VerifyPhoneNumberActivity.createIntent(
                RuntimeEnvironment.getApplication(), CategoryChecks.CategoryType.DEFAULT, false)).setup().get();
        com.google.android.material.textfield.TextInputLayout input = numberScreen.findViewById(R.id.verify_phone_number_form_phone_number);
        input.getEditText().setText(number);
        numberScreen.findViewById(R.id.verify_phone_number_send).performClick();
        settle();
        // The number screen starts the PIN screen itself; the test then builds that screen from
        // the same intent, so the PIN screen gets the extras the number screen put in it.
        Intent pinIntent = shadowOf(numberScreen).getNextStartedActivity();
        assertEquals(VerifyPhonePINCodeActivity.class.getName(), pinIntent.getComponent().getClassName());
        Activity pinScreen = Robolectric.buildActivity(VerifyPhonePINCodeActivity.class, pinIntent).setup().get();
        com.google.android.material.textfield.TextInputLayout pin = pinScreen.findViewById(R.id.verify_phone_input);
        // For a right PIN the one the server issued for this number is typed. Otherwise a value
        // certain to differ is typed: "1111" if the issued PIN is "0000", and "0000" for any other
        // PIN.
        pin.getEditText().setText(rightPin ? api.pin(number) : "0000".equals(api.pin(number)) ? "1111" : "0000");
        pinScreen.findViewById(R.id.verify_pin_code).performClick();
        settle();
        return pinScreen;
    }

    @Test
    public void verifyPhoneNumberWithThePinTheServerSent() throws Exception {
        logIn("ann@example.com", "annpass1");

        // With the right PIN the screen must finish with RESULT_OK and hand the number back in the
        // "phone_number" extra.
        Activity pinScreen = verify("0779998887", true);

        assertTrue(pinScreen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pinScreen).getResultCode());
        assertEquals("0779998887", shadowOf(pinScreen).getResultIntent().getStringExtra("phone_number"));
    }

    @Test
    public void wrongPinIsRefused() throws Exception {
        logIn("ann@example.com", "annpass1");

        // With a wrong PIN the screen must stay open and show the retry toast.
        Activity pinScreen = verify("0779998886", false);

        assertTrue(!pinScreen.isFinishing());
        assertEquals(pinScreen.getString(R.string.enter_pin_code_invalid_pin_try_again), ShadowToast.getTextOfLatestToast());
    }

    /** The view under root whose text is the given text. */
    private static TextView withText(View root, String text) {
        // Pre-order depth-first search: the root is checked first, then each child subtree in
        // order, so the first match in layout order wins. It returns null when no view in the tree
        // has exactly that text.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        // For leaf views that are not ViewGroups, the loop condition is false at once, so they are
        // not descended into.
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

        // StartApp.follow returns the activity the intent leads to. The title field is found by
        // the ad's current title, so the form must already show the server's data.
        Activity editor = StartApp.follow(PostEditAdActivity.createEditIntent(RuntimeEnvironment.getApplication(), "a1002"));
        withText(editor.getWindow().getDecorView(), "iPhone 12 mini, like new").setText("iPhone 12 mini, 64 GB");
        editor.findViewById(R.id.post_edit_post).performClick();
        settle();

        // Reading a1002 back from the server shows the save reached the API, not just the form.
        assertEquals("iPhone 12 mini, 64 GB", api.ad("a1002").get("title").getAsString());
        assertTrue(editor.isFinishing());
    }


    /** The app went to the background and came back twice before the save: one checkout still opens. */
    @Test
    public void oneSaveOpensOneCheckoutAfterTripsToTheBackground() throws Exception {
        logIn("ann@example.com", "annpass1");
        // The editor is built with an ActivityController rather than followed, so the test can
        // drive its lifecycle transitions itself.
        ActivityController<PostEditAdActivity> editor = Robolectric.buildActivity(PostEditAdActivity.class,
                PostEditAdActivity.createEditIntent(RuntimeEnvironment.getApplication(), "a1002")).setup();
        settle();
        // Two full stop/restart/resume cycles, with a settle after each step, so any work the
        // editor does on start or resume runs repeatedly before the save.
        for (int trip = 0; trip < 2; trip++) {
            editor.pause().stop();
            settle();
            editor.restart().start().resume();
            settle();
        }
        // The field is found by whatever title the server currently holds for a1002, rather than a
        // fixed string.
        withText(editor.get().getWindow().getDecorView(), api.ad("a1002").get("title").getAsString()).setText("iPhone 12 mini, 128 GB");
        editor.get().findViewById(R.id.post_edit_post).performClick();
        settle();

        List<String> started = new ArrayList<>();
        // Drains every intent the editor started; getNextStartedActivity returns null once none
        // are left.
        for (Intent next; (next = shadowOf(editor.get()).getNextStartedActivity()) != null; ) {
            started.add(next.getComponent().getClassName());
        }
        // The list must hold exactly one entry, PromotionActivity; a second checkout or any other
        // started screen fails the assert.
        assertEquals(List.of(PromotionActivity.class.getName()), started);
    }

    @Test
    public void editAnAdWithTheV2Editor() throws Exception {
        logIn("ann@example.com", "annpass1");

        // The edit link for a1005 must open the V2 editor. Its save button is found by its label,
        // not by an id.
        Activity editor = openLink("/ads/a1005/edit");
        assertEquals(PostAdV2Activity.class, editor.getClass());
        withText(editor.getWindow().getDecorView(), "iPad Air 4th generation").setText("iPad Air 4th gen, 256 GB");
        withText(editor.getWindow().getDecorView(), "Save changes").performClick();
        settle();

        assertEquals("iPad Air 4th gen, 256 GB", api.ad("a1005").get("title").getAsString());
    }


    @Test
    public void aShortPhoneNumberIsNotSent() throws Exception {
        logIn("ann@example.com", "annpass1");
        // "0771" is too short. The asserts check it is refused before sending: an error toast, no
        // next screen, and no PIN issued by the server for that number.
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

    /** Taps the view showing the text (or the row holding it). */
    private static void tap(Activity screen, String text) {
        View view = withText(screen.getWindow().getDecorView(), text);
        // Climbs from the matched view to the nearest ancestor with a click listener, for rows
        // whose label view is not itself clickable.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /**
     * Collects every view of the given type in pre-order into found and returns that same list, so
     * callers can pass a fresh list inline.
     */
    private static <T extends View> List<T> all(View root, Class<T> type, List<T> found) {
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            all(((ViewGroup) root).getChildAt(i), type, found);
        }
        return found;
    }

    /** The form input whose hint is the label. */
    private static TextInputLayout input(Activity screen, String label) {
        for (TextInputLayout input : all(screen.getWindow().getDecorView(), TextInputLayout.class, new ArrayList<>())) {
            // Hints are CharSequence and may be null; String.valueOf turns null into "null", so
            // the comparison does not throw.
            if (label.equals(String.valueOf(input.getHint()))) {
                return input;
            }
        }
        return null;
    }

    /** Opens the form's first drop-down and picks its last choice. */
    private static void pickLast(Activity screen) {
        // Because collection is pre-order, index 0 is the first Spinner in layout order. The click
        // opens it, and setSelection chooses index getCount() - 1.
        Spinner choices = all(screen.getWindow().getDecorView(), Spinner.class, new ArrayList<>()).get(0);
        choices.performClick();
        choices.setSelection(choices.getCount() - 1);
    }

    private static Activity openLink(String path) throws Exception {
        return StartApp.follow(link(path));
    }

    /**
     * Diffs user u1's current ad ids against the list taken before posting. Exactly one new id
     * must appear, and it is returned as the created ad.
     */
    private static String newAd(List<String> before) {
        List<String> ids = new ArrayList<>(api.adIds("u1"));
        ids.removeAll(before);
        assertEquals(1, ids.size());
        return ids.get(0);
    }

    /** Starts the app as its launcher does (which loads the categories the editor needs). */
    private static void startLauncher() throws Exception {
        // Not a first run: that drops the stored session.
        RuntimeEnvironment.getApplication().getSharedPreferences("preferencesName", 0).edit().putInt("versionKey", 222).commit();
        // Follows the package's launch intent through StartApp, so the launcher's startup path
        // runs as on a real start.
        StartApp.follow(RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
    }

    /** Adds a photo as the gallery returns it. */
    private static void pickFromGallery(Activity editor, File file) throws Exception {
        // READ_EXTERNAL_STORAGE is granted first, so the add-photo tap goes to the picker choice
        // without a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        editor.findViewById(R.id.post_ad_photo_add).performClick();
        // Settling lets the chooser dialog show, so it is the latest dialog when looked up.
        settle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_choose_from_gallery).performClick();
        // The gallery is not run. The intent it was started with is answered with RESULT_OK and an
        // "imagesPath" list holding the one file path.
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("imagesPath", new ArrayList<>(List.of(file.getPath()))));
    }

    @Test
    public void aPhotoTheServerRefusesIsReported() throws Exception {
        startLauncher();
        logIn("ann@example.com", "annpass1");
        Activity editor = StartApp.follow(PostEditAdActivity.createEditIntent(RuntimeEnvironment.getApplication(), "a1014"));
        // A file with a .png name but text bytes. The asserts expect the server to refuse it with
        // 422 and leave a1014 without images.
        File notAPicture = new File(editor.getCacheDir(), "notes.png");
        java.nio.file.Files.write(notAPicture.toPath(), "not a picture".getBytes(StandardCharsets.UTF_8));
        pickFromGallery(editor, notAPicture);
        editor.findViewById(R.id.post_edit_post).performClick();
        settle();

        assertEquals("Something went wrong (error 422).", ShadowToast.getTextOfLatestToast());
        assertEquals(null, api.ad("a1014").get("images"));
    }

    @Test
    public void aSaveTheServerRefusesAfterTheEditorClosedIsReported() throws Exception {
        startLauncher();
        logIn("ann@example.com", "annpass1");
        // a1019 has expired: its form opens, but the server refuses its save.
        Activity editor = StartApp.follow(PostEditAdActivity.createEditIntent(RuntimeEnvironment.getApplication(), "a1019"));
        // The title is changed so the save has a change to send.
        withText(editor.getWindow().getDecorView(), "Nokia 105, new in box").setText("Nokia 105, boxed");
        editor.findViewById(R.id.post_edit_post).performClick();
        settle();

        // The editor is finishing after the save, yet the server's refusal still shows as a toast.
        assertTrue(editor.isFinishing());
        assertEquals("Something went wrong (error 422).", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aCreativeAskedForBeforeTheStoragePermissionIsPickedAsACreative() throws Exception {
        startLauncher();
        logIn("ann@example.com", "annpass1");
        Application app = RuntimeEnvironment.getApplication();
        PostEditAdActivity editor = (PostEditAdActivity) StartApp.follow(PostEditAdActivity.createIntentForCategory(app, 301));
        // Denying the permission before tapping add in the creative panel makes choosing the
        // gallery go through a permission request instead of opening the picker.
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        editor.findViewById(R.id.post_edit_creative_panel).findViewById(R.id.post_ad_photo_add).performClick();
        settle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_choose_from_gallery).performClick();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The grant is delivered by hand with request code 103. The assert below shows the editor
        // must still know the pending pick was for a creative.
        editor.onRequestPermissionsResult(103, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_GRANTED});

        // The gallery is asked for creatives (request 3), not photos (1).
        assertEquals(3, shadowOf(editor).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void postANewAdFromThePostAdLink() throws Exception {
        logIn("ann@example.com", "annpass1");
        List<String> before = api.adIds("u1");
        // The post-ad link opens the category screen. The property toggle and "something to buy"
        // make the choice, and the screen then starts a category picker.
        Activity categoryScreen = openLink("/post-ad");
        categoryScreen.findViewById(R.id.property_toggle).performClick();
        categoryScreen.findViewById(R.id.something_to_buy).performClick();
        Intent pick = shadowOf(categoryScreen).getNextStartedActivity();
        // The picker is built from the intent the category screen started and walked by tapping
        // "Electronics", then "Computers & Tablets". Its result intent is passed back to the
        // category screen, which then starts the editor.
        Activity picker = Robolectric.buildActivity(ExpandableCategoryPickerActivity.class, pick).setup().get();
        tap(picker, "Electronics");
        settle();
        tap(picker, "Computers & Tablets");
        shadowOf(categoryScreen).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        Activity editor = StartApp.follow(shadowOf(categoryScreen).getNextStartedActivity());
        // Settling after the answer lets the form update before its fields are looked up by hint.
        editor.findViewById(R.id.post_edit_automatic_yes).performClick();
        settle();
        input(editor, "Title").getEditText().setText("Dell XPS 13, 16 GB");
        input(editor, "Description").getEditText().setText("Dell XPS 13 laptop with 16 GB memory and a 512 GB SSD.");
        input(editor, "Price").getEditText().setText("185000");
        pickLast(editor);
        File png = new File(editor.getCacheDir(), "laptop.png");
        // Writes a real 4 by 3 RGB PNG so the upload is a valid image, unlike the text file in the
        // refused-photo test.
        ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "png", png);
        pickFromGallery(editor, png);
        editor.findViewById(R.id.post_edit_post).performClick();
        settle();

        assertTrue(editor.isFinishing());
        String id = newAd(before);
        JsonObject ad = api.ad(id);
        assertEquals("Dell XPS 13, 16 GB", ad.get("title").getAsString());
        // The stored type follows the something_to_buy choice made on the category screen.
        assertEquals("to_buy", ad.get("type").getAsString());
        assertEquals("Used", ad.getAsJsonArray("properties").get(0).getAsJsonObject().get("value").getAsString());
        assertEquals(1, ad.getAsJsonObject("images").getAsJsonArray("ids").size());
        // The post-ad flow offers the published ad's promotions; the search finds it.
        assertEquals(PromotionActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
        // Reads the server's search endpoint directly over HTTP and checks that the new id appears
        // quoted in the body.
        try (InputStream serp = new URL(api.url() + "serp?query=XPS").openStream()) {
            assertTrue(new String(serp.readAllBytes(), StandardCharsets.UTF_8).contains("\"" + id + "\""));
        }
    }

    @Test
    public void postingChecksPhotoFieldsPhoneAndChanges() throws Exception {
        startLauncher();
        logIn("ann@example.com", "annpass1");
        // Saving an ad with no edits must stop at the no-changes toast. The ad count is noted so
        // the end of the test can show nothing was posted.
        Activity unchanged = StartApp.follow(PostEditAdActivity.createEditIntent(RuntimeEnvironment.getApplication(), "a1014"));
        unchanged.findViewById(R.id.post_edit_post).performClick();
        assertEquals(unchanged.getString(R.string.post_edit_ad_notification_no_changes), ShadowToast.getTextOfLatestToast());
        int ads = api.adIds("u1").size();

        // Category 1001 with rent chosen. 20000000 is above the 1 to 10000000 range the error
        // states, and the phone number is removed, so validation fails on photo, title, rent and
        // phone together.
        Activity editor = StartApp.follow(PostEditAdActivity.createIntentForCategory(RuntimeEnvironment.getApplication(), 1001));
        editor.findViewById(R.id.post_edit_automatic_yes).performClick();
        settle();
        editor.findViewById(R.id.post_edit_ad_property_rent).performClick();
        settle();
        input(editor, "Rent").getEditText().setText("20000000");
        editor.findViewById(R.id.delete_phone_number).performClick();
        editor.findViewById(R.id.post_edit_post).performClick();
        settle();

        assertEquals(editor.getString(R.string.default_notification_incorrect_information), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.post_ad_photo_error).getVisibility());
        assertEquals(editor.getString(R.string.validation_required), String.valueOf(input(editor, "Title").getError()));
        assertEquals("Enter an amount from 1 to 10000000.", String.valueOf(input(editor, "Rent").getError()));
        assertEquals(View.VISIBLE, editor.findViewById(R.id.error_verified_phones).getVisibility());
        // An unchanged ad count shows the failed validation sent nothing.
        assertEquals(ads, api.adIds("u1").size());
    }

    @Test
    public void postANewAdWithTheV2Flow() throws Exception {
        logIn("ann@example.com", "annpass1");
        List<String> before = api.adIds("u1");
        Activity categoryScreen = openLink("/post-ad");
        settle();
        // In this flow the category screen lists categories directly. The location screen's change
        // button opens LocationPickerActivity, and its result after tapping region then town is
        // returned to the location screen.
        tap(categoryScreen, "Computers & Tablets");
        Activity location = StartApp.follow(shadowOf(categoryScreen).getNextStartedActivity());
        location.findViewById(R.id.change_button).performClick();
        Intent change = shadowOf(location).getNextStartedActivity();
        Activity picker = Robolectric.buildActivity(LocationPickerActivity.class, change).setup().get();
        tap(picker, "Coast Region");
        settle();
        tap(picker, "Fort Town");
        shadowOf(location).receiveResult(change, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        location.findViewById(R.id.next_button).performClick();
        Activity form = StartApp.follow(shadowOf(location).getNextStartedActivity());
        input(form, "Title").getEditText().setText("Surface Pro 7 tablet");
        input(form, "Description").getEditText().setText("Surface Pro 7 with keyboard cover and pen, 256 GB.");
        input(form, "Price").getEditText().setText("95000");
        pickLast(form);
        File png = new File(form.getCacheDir(), "tablet.png");
        ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "png", png);
        // The photo picker is answered the same way as in pickFromGallery. The add and post
        // controls are found by their string resources.
        tap(form, form.getString(R.string.upload_photo_add));
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("imagesPath", new ArrayList<>(List.of(png.getPath()))));
        tap(form, form.getString(R.string.post_ad_v2_post));
        settle();

        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        JsonObject ad = api.ad(newAd(before));
        assertEquals("Surface Pro 7 tablet", ad.get("title").getAsString());
        assertEquals(102, ad.getAsJsonObject("category").get("id").getAsInt());
        assertEquals("for_sale", ad.get("type").getAsString());
        assertEquals(31, ad.getAsJsonObject("location").get("id").getAsInt());
        assertEquals(1, ad.getAsJsonObject("images").getAsJsonArray("ids").size());
    }

    @Test
    public void editRefusedForAnotherUsersAdAndARejectedAdsReasons() throws Exception {
        logIn("ann@example.com", "annpass1");
        // The edit link for an ad this user may not edit still opens PostEditAdActivity, which
        // shows the refusal toast and finishes.
        Activity forbidden = openLink("/ads/a1001/edit");
        assertEquals(PostEditAdActivity.class, forbidden.getClass());
        assertEquals("You are not allowed to post this ad on Bratato.", ShadowToast.getTextOfLatestToast());
        assertTrue(forbidden.isFinishing());

        Activity rejected = StartApp.follow(PostEditAdActivity.createEditIntent(RuntimeEnvironment.getApplication(), "a1016"));
        // For rejected ad a1016, the info menu item opens a dialog whose message starts with the
        // rejection title and ends with the free-text reason.
        shadowOf(rejected).clickMenuItem(R.id.action_info);
        settle();
        String reasons = ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
        assertTrue(reasons.startsWith(rejected.getString(R.string.rejection_too_vague_title)));
        assertTrue(reasons.endsWith("Describe the laptop and give its real price."));
    }
}
