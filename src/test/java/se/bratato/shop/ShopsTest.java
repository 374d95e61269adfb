/*
 * Drives the shop and property-project screens as a user would, through Robolectric, against the
 * ApiServer that StandInTest starts once per class. Each test opens a link with open, clicks a
 * view, and follows the started intent into a live activity with next. It then reads texts,
 * visibilities and dialogs, or checks what reached api's inboxes. settle pumps the main looper
 * while giving background requests time to post results, so it runs after every step that loads or
 * sends data. api is static, so its inboxes keep what earlier tests in the class sent.
 */
package se.bratato.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;


import com.drarato.R;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import se.bratato.activity.ImageZoomActivity;
import se.bratato.api.http.HttpRequest;
import se.bratato.api.models.response.GetShop;
import se.bratato.api.models.response.SimpleAd;
import se.bratato.json.JsonMapper;
import session.SessionManager;
import start.StandInTest;
import start.StartApp;
import w9.AdsFragments;
import w9.ShopProjects;

/**
 * Shops and property projects, each job started as the user does, against the API stand-in.
 */
public class ShopsTest extends StandInTest {

    /**
     * Marks the intro done and logs out, so each test starts anonymous whatever an earlier test
     * left. The VIEW intent is aimed explicitly at the launcher component, so routing depends on
     * the URL path alone.
     */
    private static Activity open(String path) throws Exception {
        SessionManager.INSTANCE.setIntroCompleted(true);
        SessionManager.INSTANCE.logout();
        Application app = RuntimeEnvironment.getApplication();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.bratato.example" + path))
                .setComponent(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent());
        return StartApp.follow(link);
    }

    /**
     * Resolves the class named by the intent the given activity last started, then builds it with
     * that intent and runs it through setup. It throws if nothing was started.
     */
    private static Activity next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        Activity next = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class),
                intent).setup().get();
        settle();
        return next;
    }

    /**
     * Each round runs every due main-looper task and then sleeps 30 ms, so there are at least 900
     * ms across 30 rounds. The sleep lets request threads post their results for the next idle to
     * deliver.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(30);
        }
    }

    /**
     * Returns the first fragment of the given type held by the activity's support fragment
     * manager, or null when none matches.
     */
    private static Fragment tab(Activity shop, Class<? extends Fragment> type) {
        for (Fragment tab : ((FragmentActivity) shop).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(tab)) {
                return tab;
            }
        }
        return null;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void type(Activity activity, int layoutId, String text) {
        ((TextInputLayout) activity.findViewById(layoutId)).getEditText().setText(text);
    }

    /**
     * Reads each entry of the latest AlertDialog's list as text; it fails if that dialog has no
     * list.
     */
    private static List<String> dialogItems() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        List<String> items = new ArrayList<>();
        for (int i = 0; i < dialog.getListView().getAdapter().getCount(); i++) {
            items.add(dialog.getListView().getAdapter().getItem(i).toString());
        }
        return items;
    }

    @Test
    public void anAdsShopLinkShowsTheShopItsHoursProjectsAndContacts() throws Exception {
        Activity ad = open("/ads/a1010");
        ad.findViewById(R.id.ad_detail_shop_all_ads).performClick();
        Activity shop = next(ad);

        assertEquals(ShopDetailActivity.class, shop.getClass());
        assertEquals("Lakeside Properties", text(shop, R.id.shop_detail_name));
        assertEquals("3 Lake Drive, Lake City", text(shop, R.id.shop_detail_address));
        // The expected status is computed from today's weekday in the default time zone. That
        // makes the check hold on any day: the shop counts as open on Monday, Wednesday and
        // Saturday.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        boolean openToday = today == Calendar.MONDAY || today == Calendar.WEDNESDAY || today == Calendar.SATURDAY;
        assertEquals(shop.getString(openToday ? R.string.shop_detail_open : R.string.shop_detail_closed),
                text(shop, R.id.shop_detail_open_status));
        assertEquals(2, ((TabLayout) shop.findViewById(R.id.shop_detail_tabs)).getTabCount());
        ViewGroup adsTab = (ViewGroup) tab(shop, AdsFragments.class).getView();
        // The ads list is taken as the last child of the tab's root view.
        ListView ads = (ListView) adsTab.getChildAt(adsTab.getChildCount() - 1);
        assertEquals(6, ads.getCount());
        // The sixth ad's shop is looked up through api to confirm the list holds only this shop's
        // ads.
        assertEquals("s2", api.ad(((SimpleAd) ads.getItemAtPosition(5)).getId()).getAsJsonObject("shop").get("id").getAsString());
        shop.findViewById(R.id.shop_detail_banner).performClick();
        assertEquals(ImageZoomActivity.class.getName(), shadowOf(shop).getNextStartedActivity().getComponent().getClassName());

        shop.findViewById(R.id.shop_detail_contact_call).performClick();
        // The call dialog appears only after settle has run the posted work.
        settle();
        assertEquals(List.of("0812233445"), dialogItems());
        shop.findViewById(R.id.shop_detail_contact_email).performClick();
        assertEquals(ContactShopActivity.class.getName(), shadowOf(shop).getNextStartedActivity().getComponent().getClassName());
        shadowOf(shop).clickMenuItem(R.id.action_share);
        // The share action starts an intent whose EXTRA_INTENT holds the send intent, as a chooser
        // does.
        Intent send = shadowOf(shop).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("/shops/lakeside-properties"));
    }

    @Test
    public void aJobPageShowsItsWebsiteInsteadOfHoursAndItsLogoZooms() throws Exception {
        Activity shop = open("/shops/s1");

        assertEquals(shop.getString(R.string.shop_detail_actionbar_title_job_page), shop.getTitle().toString());
        // A job page hides the opening-status row.
        assertEquals(View.GONE, shop.findViewById(R.id.shop_detail_open_container).getVisibility());
        assertEquals("https://harbourtech.example", text(shop, R.id.shop_information_website));
        shop.findViewById(R.id.shop_detail_logo).performClick();
        assertEquals(ImageZoomActivity.class.getName(), shadowOf(shop).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aWebsiteNoAppOpensLeavesTheShopAndItsDetailsOpen() throws Exception {
        Activity shop = open("/shops/s1");
        shop.findViewById(R.id.shop_detail_more_details).performClick();
        Activity information = next(shop);
        // From here, starting an intent that no installed activity resolves makes Robolectric
        // throw. The two website clicks therefore have to start nothing and must not crash.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

        shop.findViewById(R.id.shop_information_website).performClick();
        information.findViewById(R.id.shop_information_website).performClick();
        assertNull(shadowOf(information).getNextStartedActivity());
    }

    @Test
    public void aShopWithoutMembershipShowsNoTabsForItsProjects() throws Exception {
        // This JSON has no membership data. The screen is opened straight from newDeepLinkIntent,
        // without link routing.
        GetShop unpaid = JsonMapper.fromJson("{\"shop\": {\"id\": \"s2\", \"name\": \"Lakeside Properties\", \"contact_card\": {}}}", GetShop.class);
        Activity shop = Robolectric.buildActivity(ShopDetailActivity.class,
                ShopDetailActivity.newDeepLinkIntent(RuntimeEnvironment.getApplication(), unpaid)).setup().get();
        settle();
        assertEquals(View.GONE, shop.findViewById(R.id.shop_detail_tabs).getVisibility());
    }

    @Test
    public void moreDetailsShowTheWeeksHoursAndLeadToCallAndSuggestions() throws Exception {
        Activity shop = open("/shops/s2");
        shop.findViewById(R.id.shop_detail_more_details).performClick();
        Activity information = next(shop);

        ViewGroup hours = information.findViewById(R.id.opening_hours_hours);
        // The table's first row is checked for its start time and its sixth row for its end time.
        assertEquals("8:30 AM", ((TextView) hours.getChildAt(0).findViewById(R.id.opening_hour_from)).getText().toString());
        assertEquals("12:00 PM", ((TextView) hours.getChildAt(5).findViewById(R.id.opening_hour_to)).getText().toString());
        assertEquals("3 Lake Drive, Lake City", text(information, R.id.shop_information_address));
        // s2 has no website, so the whole website panel is hidden.
        assertEquals(View.GONE, information.findViewById(R.id.shop_information_website_panel).getVisibility());
        information.findViewById(R.id.shop_information_contact_call).performClick();
        settle();
        assertEquals(List.of("0812233445"), dialogItems());
        information.findViewById(R.id.shop_information_suggest_changes).performClick();
        // The suggestion screen gets the shop id under the "extra_shop_id" key.
        assertEquals("s2", shadowOf(information).getNextStartedActivity().getStringExtra("extra_shop_id"));
    }

    @Test
    public void aMessageIsCheckedThenReachesTheShop() throws Exception {
        Activity shop = open("/shops/s2");
        shop.findViewById(R.id.shop_detail_contact_email).performClick();
        Activity contact = next(shop);

        // The name stays empty, the phone is "123" and the email "eve@", so the first send sets
        // three field errors and sends nothing.
        type(contact, R.id.contact_shop_phone_layout, "123");
        type(contact, R.id.contact_shop_email_layout, "eve@");
        contact.findViewById(R.id.contact_shop_send).performClick();
        assertEquals(contact.getString(R.string.validation_required),
                ((TextInputLayout) contact.findViewById(R.id.contact_shop_name_layout)).getError().toString());
        assertEquals(contact.getString(R.string.validation_phone_number),
                ((TextInputLayout) contact.findViewById(R.id.contact_shop_phone_layout)).getError().toString());
        assertEquals(contact.getString(R.string.validation_email),
                ((TextInputLayout) contact.findViewById(R.id.contact_shop_email_layout)).getError().toString());

        type(contact, R.id.contact_shop_name_layout, "Eve");
        // The phone is cleared but the email is valid, and this send is accepted. One of the two
        // is enough, unlike the next test where both are empty.
        type(contact, R.id.contact_shop_phone_layout, "");
        type(contact, R.id.contact_shop_email_layout, "eve@example.com");
        type(contact, R.id.contact_shop_message_layout, "Is the penthouse still free?");
        contact.findViewById(R.id.contact_shop_send).performClick();
        settle();
        List<JsonObject> messages = api.inbox("contacts");
        // The last entry is read, because earlier tests in the class may already have filled the
        // contacts inbox.
        JsonObject message = messages.get(messages.size() - 1);
        assertEquals("s2", message.get("shop_id").getAsString());
        assertEquals("eve@example.com", message.get("email").getAsString());
        assertTrue(contact.isFinishing());
    }

    @Test
    public void aMessageWithNeitherPhoneNorEmailIsRefusedWithAToast() throws Exception {
        Activity shop = open("/shops/s1");
        shop.findViewById(R.id.shop_detail_contact_email).performClick();
        Activity contact = next(shop);
        // The count is taken before sending, so the check holds whatever earlier tests left in the
        // inbox.
        int sent = api.inbox("contacts").size();

        type(contact, R.id.contact_shop_name_layout, "Eve");
        type(contact, R.id.contact_shop_message_layout, "Are you hiring?");
        contact.findViewById(R.id.contact_shop_send).performClick();
        settle();

        assertEquals(contact.getString(R.string.contact_shop_notification_error), ShadowToast.getTextOfLatestToast());
        assertEquals(sent, api.inbox("contacts").size());
    }

    @Test
    public void aSuggestionNeedsTextThenReachesTheShop() throws Exception {
        Activity shop = open("/shops/s2");
        shop.findViewById(R.id.shop_detail_more_details).performClick();
        Activity information = next(shop);
        information.findViewById(R.id.shop_information_suggest_changes).performClick();
        Activity suggest = next(information);

        suggest.findViewById(R.id.shop_suggestion_send).performClick();
        settle();
        // The empty send must post nothing. This relies on no other test in the class sending a
        // suggestion, which also makes get(0) below this test's own.
        assertTrue(api.inbox("suggestions").isEmpty());

        ((TextView) suggest.findViewById(R.id.shop_suggestion_message)).setText("Open on Sundays too now.");
        suggest.findViewById(R.id.shop_suggestion_send).performClick();
        settle();
        JsonObject suggestion = api.inbox("suggestions").get(0);
        assertEquals("s2", suggestion.get("shop_id").getAsString());
        assertEquals("Open on Sundays too now.", suggestion.get("message").getAsString());
        assertTrue(suggest.isFinishing());
    }

    @Test
    public void aShopsProjectGroupsItsUnitsByBedroomsAndOpensEach() throws Exception {
        Activity shop = open("/shops/s2");
        ((ListView) tab(shop, ShopProjects.class).getView()).performItemClick(null, 0, 0);
        Activity project = next(shop);

        assertEquals(PropertyShopDetailActivity.class, project.getClass());
        ViewGroup groups = project.findViewById(R.id.shop_property_available_unit_container);
        assertEquals(2, groups.getChildCount());
        // findViewById returns the first match, so this is the title of the first unit group.
        assertEquals("2 bedrooms", text(project, R.id.property_ad_title));
        assertEquals(View.GONE, project.findViewById(R.id.shop_property_request_price).getVisibility());
        ((ViewGroup) groups.getChildAt(0)).getChildAt(2).performClick();
        Activity unit = next(project);
        assertEquals("Sea-view apartments, Fort Residences", text(unit, R.id.ad_detail_title));

        project.findViewById(R.id.shop_property_contact_call).performClick();
        settle();
        // When the project's requests succeed, the call dialog lists both a call entry and an
        // email entry, each with its label.
        assertEquals(List.of(project.getString(R.string.call) + " 0812233445",
                project.getString(R.string.email) + " sales@lakeside.example"), dialogItems());
        shadowOf(project).clickMenuItem(R.id.action_share);
        Intent send = shadowOf(project).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("/new_projects/fort-residences"));
    }

    @Test
    public void aProjectWhoseRequestsFailStillCallsAndShares() throws Exception {
        Activity shop = open("/shops/s2");
        ((ListView) tab(shop, ShopProjects.class).getView()).performItemClick(null, 0, 0);
        // BASE_URL is changed after the click but before next builds the project, so only the
        // project's own requests go to port 1, where nothing answers.
        HttpRequest.BASE_URL = "http://127.0.0.1:1/";
        Activity project = next(shop);

        project.findViewById(R.id.shop_property_contact_call).performClick();
        settle();
        // With the requests failed, only the call entry is left, and sharing still uses the
        // project's path.
        assertEquals(List.of(project.getString(R.string.call) + " 0812233445"), dialogItems());
        shadowOf(project).clickMenuItem(R.id.action_share);
        Intent send = shadowOf(project).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("/new_projects/fort-residences"));
    }

    @Test
    public void seeMoreListsEveryUnitOfTheTypeAndATapOpensIt() throws Exception {
        Activity project = open("/property-shops/ss1");
        assertEquals(PropertyShopDetailActivity.class, project.getClass());
        ViewGroup threeBedrooms = (ViewGroup) ((ViewGroup) project.findViewById(R.id.shop_property_available_unit_container)).getChildAt(1);
        // The three-bedroom group has 10 children, and child 8 opens the list of all units of that
        // type.
        assertEquals(10, threeBedrooms.getChildCount());
        threeBedrooms.getChildAt(8).performClick();
        Activity units = next(project);

        ListView list = units.findViewById(R.id.property_ads_list_view);
        // The list holds one item beyond its four units; position 2 is a SimpleAd whose title the
        // opened unit must show.
        assertEquals(1 + 4, list.getCount());
        String second = ((SimpleAd) list.getItemAtPosition(2)).getTitle();
        list.performItemClick(null, 2, 2);
        Activity unit = next(units);
        assertEquals(second, text(unit, R.id.ad_detail_title));
    }
}
