/*
 * Drives the search screens (keyword, category, location, filters, tree filter and location
 * detection) from the home feed's menu items, hands each finished screen's result back to the feed
 * and checks the ads it then lists against the `api` server's ad records. `home` launches the app,
 * `open` clicks a menu item and builds the started screen while leaving its intent queued, and
 * `answer` pops that intent to deliver the screen's result with it and then reads the feed's
 * adapter. The remaining tests check `SearchHistory` trimming and de-duplication and the HTTP form
 * of `Query`.
 */
package se.bratato.activity.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;


import com.drarato.R;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import history.SearchHistory;

import se.bratato.BratatoApplication;
import se.bratato.widget.multiview.MultiView;
import se.bratato.activity.main.MainActivity;
import se.bratato.api.models.request.Query;
import se.bratato.api.models.response.SimpleAd;
import se.bratato.api.models.response.SortOption;
import se.bratato.api.models.response.SortOrder;
import se.bratato.json.JsonMapper;
import serp.SerpAdapter;
import session.SessionManager;
import start.StandInTest;
import start.StartApp;

/**
 * Search and filters, each started from the home feed's own controls; the answer changes the feed.
 */
public class SearchTest extends StandInTest {

    /** The app leaves the foreground within the test, so its pause does not run in the next one. */
    @After
    public void leaveApp() {
        // Reports the pause and runs a second of looper time so delayed work from this test
        // finishes before the next one starts.
        BratatoApplication.appManager.activityPaused();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static Activity home() throws Exception {
        // The launch intent is followed with the intro marked complete.
        SessionManager.INSTANCE.setIntroCompleted(true);
        Application app = RuntimeEnvironment.getApplication();
        return StartApp.follow(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** Taps the feed's menu item; the screen it starts, set up. */
    private static <T extends Activity> T open(Activity home, int item, Class<T> type) {
        shadowOf(home).clickMenuItem(item);
        // Peeked rather than popped, so `answer` can later pop this same intent and pair the
        // result with the request.
        Intent next = shadowOf(home).peekNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** Hands the finished screen's answer to the feed; the ads it then shows. */
    private static List<SimpleAd> answer(Activity home, Activity screen) throws Exception {
        ShadowActivity shadow = shadowOf(screen);
        // The screen must have finished itself, which is when its result code and intent are
        // final.
        assertTrue(screen.isFinishing());
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivity(), shadow.getResultCode(), shadow.getResultIntent());
        // Twenty rounds give 2 s of looper time and 1 s of real sleep for the reloaded feed to
        // arrive.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        // Reads the ads straight from the `SerpAdapter` behind the feed's list.
        return ((SerpAdapter) ((ListView) home.getWindow().getDecorView().findViewById(R.id.serp_list)).getAdapter()).getAds();
    }

    @Test
    public void keywordSearchShowsTheMatchingAdsAndKeepsTheTerm() throws Exception {
        Activity home = home();
        QuickSearchActivity search = open(home, R.id.action_search, QuickSearchActivity.class);
        EditText field = search.findViewById(R.id.edit_search);
        // The surrounding spaces are trimmed, so the history holds "Nokia" alone.
        field.setText("  Nokia ");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);

        List<SimpleAd> ads = answer(home, search);
        assertFalse(ads.isEmpty());
        for (SimpleAd ad : ads) {
            assertTrue(ad.getTitle().contains("Nokia"));
        }
        assertEquals(List.of("Nokia"), new SearchHistory(home).find("", 3));
    }

    /** Types into the screen's search field and taps the first row found. */
    private static void searchAndTap(Activity screen, int field, int list, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
        tapFirst(screen.findViewById(list));
    }

    @Test
    public void categoryFilterNarrowsTheFeedToTheChosenCategory() throws Exception {
        Activity home = home();
        CategoryFilterActivity screen = open(home, R.id.action_category, CategoryFilterActivity.class);
        searchAndTap(screen, R.id.search_l2_category, R.id.category_filter_recycler_view, "phones");

        List<SimpleAd> ads = answer(home, screen);
        assertFalse(ads.isEmpty());
        for (SimpleAd ad : ads) {
            // Checked against the server's record of each ad, since the feed item carries no
            // category name.
            assertEquals("Mobile Phones", api.ad(ad.getId()).getAsJsonObject("category").get("name").getAsString());
        }
    }

    @Test
    public void locationFilterNarrowsTheFeedToTheChosenPlace() throws Exception {
        Activity home = home();
        LocationActivity screen = open(home, R.id.action_location, LocationActivity.class);
        searchAndTap(screen, R.id.search_l2_location, R.id.location_filter_recycler_view, "lake");

        List<SimpleAd> ads = answer(home, screen);
        assertFalse(ads.isEmpty());
        for (SimpleAd ad : ads) {
            assertEquals("Lake City", api.ad(ad.getId()).getAsJsonObject("location").get("name").getAsString());
        }
    }

    @Test
    public void searchFiltersReloadTheFeedSortedByPrice() throws Exception {
        Activity home = home();
        SearchFiltersActivity screen = open(home, R.id.action_filters, SearchFiltersActivity.class);
        ((MultiView) screen.findViewById(R.id.search_filter_sort_by)).setSelectedFromKey("PRICE_ASC");
        screen.findViewById(R.id.category_filter_apply).performClick();

        double last = 0;
        for (SimpleAd ad : answer(home, screen)) {
            // Top ads are skipped; the ascending check covers only the remaining ads.
            if (!api.ad(ad.getId()).getAsJsonObject("promotions").has("top_ad")) {
                // Drops a " per ..." suffix, prefixes "0" and strips everything but digits and
                // dots; for example, "Rs 1,250 per month" gives "01250", which is 1250.0, and text
                // with no digits gives 0.0.
                double price = Double.parseDouble(("0" + ad.getInfo().replaceAll(" per .*", "")).replaceAll("[^0-9.]", ""));
                assertTrue(price >= last);
                last = price;
            }
        }
        // Ensures at least one priced ad was actually compared.
        assertTrue(last > 0);
    }

    /** Clears the filters screen, makes one choice, applies; whether every ad the feed then shows has the value (absent = false). */
    private static boolean everyAdHas(Activity home, java.util.function.Consumer<SearchFiltersActivity> choice,
                                      String field, Object value) throws Exception {
        // Clearing first keeps a choice from an earlier call from narrowing this one too.
        SearchFiltersActivity screen = open(home, R.id.action_filters, SearchFiltersActivity.class);
        screen.findViewById(R.id.clear_filter).performClick();
        choice.accept(screen);
        screen.findViewById(R.id.category_filter_apply).performClick();
        List<SimpleAd> ads = answer(home, screen);
        // An empty feed counts as false, so a filter that hides everything cannot pass.
        boolean all = !ads.isEmpty();
        for (SimpleAd ad : ads) {
            // "a.b" looks up "a" and then its key "b", one level only; a missing inner key reads
            // as "false", so `false` matches an absent flag.
            com.google.gson.JsonElement has = api.ad(ad.getId()).get(field.split("\\.")[0]);
            has = field.contains(".") ? has.getAsJsonObject().get(field.split("\\.")[1]) : has;
            // Compared as strings, so Boolean `false` matches "false" and a string value matches
            // its text.
            all &= String.valueOf(value).equals(has == null ? "false" : has.getAsString());
        }
        return all;
    }

    @Test
    public void sellerUrgentFeaturedDoorstepAndAdTypeChoicesNarrowTheFeed() throws Exception {
        Activity home = home();
        assertTrue(everyAdHas(home, s -> ((MultiView) s.findViewById(R.id.search_filter_seller_type))
                .setSelectedFromKey("NON_MEMBER"), "by_paying_member", false));
        assertTrue(everyAdHas(home, s -> ((MultiView) s.findViewById(R.id.search_filter_seller_type))
                .setSelectedFromKey("AUTHORIZED_DEALER"), "by_authorized_dealer", true));
        assertTrue(everyAdHas(home, s -> s.findViewById(R.id.chkFeaturedFilter).performClick(), "by_featured_member", true));
        assertTrue(everyAdHas(home, s -> s.findViewById(R.id.chkUrgentFilter).performClick(), "promotions.urgent_ad", true));
        assertTrue(everyAdHas(home, s -> s.findViewById(R.id.chkDsdFilter).performClick(), "features.buy_now", true));

        // The ad-type toggle is tested after narrowing to phones, and every ad shown must have
        // type "to_buy".
        CategoryFilterActivity phones = open(home, R.id.action_category, CategoryFilterActivity.class);
        searchAndTap(phones, R.id.search_l2_category, R.id.category_filter_recycler_view, "phones");
        answer(home, phones);
        assertTrue(everyAdHas(home, s -> s.findViewById(R.id.category_filter_ad_type_right).performClick(), "type", "to_buy"));
    }

    /** Lays out the list and taps its first row. */
    private static void tapFirst(RecyclerView rows) {
        // Tests do not lay the list out on their own; measuring and laying it out at 480 by 2000
        // creates a view holder for row 0.
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 2000);
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
    }

    @Test
    public void treeFilterPicksBrandThenModelForTheFeed() throws Exception {
        Activity home = home();
        CategoryFilterActivity category = open(home, R.id.action_category, CategoryFilterActivity.class);
        searchAndTap(category, R.id.search_l2_category, R.id.category_filter_recycler_view, "phones");
        answer(home, category);
        SearchFiltersActivity filters = open(home, R.id.action_filters, SearchFiltersActivity.class);
        ViewGroup views = filters.findViewById(R.id.category_filter_filters);
        Intent tree = null;
        // The first clickable child of the filters container opens the tree picker, and the loop
        // stops as soon as an intent has been started.
        for (int i = 0; i < views.getChildCount() && tree == null; i++) {
            if (views.getChildAt(i).hasOnClickListeners()) {
                views.getChildAt(i).performClick();
                tree = shadowOf(filters).getNextStartedActivity();
            }
        }
        TreeFilterActivity picker = Robolectric.buildActivity(TreeFilterActivity.class, tree).setup().get();
        // Picking a parent row and then a child row finishes the picker.
        tapFirst(picker.findViewById(R.id.tree_filter_parent_recycler_view));
        tapFirst(picker.findViewById(R.id.tree_filter_child_recycler_view));
        assertTrue(picker.isFinishing());
        filters.findViewById(R.id.category_filter_apply).performClick();

        List<SimpleAd> ads = answer(home, filters);
        assertFalse(ads.isEmpty());
        // Every ad in the feed must have the same properties as the first.
        String properties = api.ad(ads.get(0).getId()).get("properties").toString();
        for (SimpleAd ad : ads) {
            assertEquals(properties, api.ad(ad.getId()).get("properties").toString());
        }
    }

    /** Searches for the text on a fresh search screen; the query it answers with. */
    private static Query searchFor(String text) {
        // A fresh screen with an empty `Query` is used; the search answers with the query
        // serialized as JSON in the "extras" extra.
        QuickSearchActivity search = Robolectric.buildActivity(QuickSearchActivity.class,
                QuickSearchActivity.createIntent(RuntimeEnvironment.getApplication(), new Query())).setup().get();
        EditText field = search.findViewById(R.id.edit_search);
        field.setText(text);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        return JsonMapper.fromJson(shadowOf(search).getResultIntent().getStringExtra("extras"), Query.class);
    }

    @Test
    public void historyKeepsOneTrimmedEntryPerTermAndBlankIsNotSaved() {
        SearchHistory history = new SearchHistory(RuntimeEnvironment.getApplication());
        // Cleared first because the history persists across `SearchHistory` instances.
        history.clear();
        searchFor(" phone ");
        searchFor("car");
        // "PHONE" replaces the earlier " phone " entry and becomes the newest; a blank search
        // returns an empty query and saves nothing, leaving ["PHONE", "car"].
        searchFor("PHONE");
        assertEquals("", searchFor("   ").getQuery());

        assertEquals(List.of("PHONE", "car"), history.find("", 5));
    }

    @Test
    public void clearWipesTheHistoryAndPopularTermsCanBeTapped() {
        SearchHistory history = new SearchHistory(RuntimeEnvironment.getApplication());
        history.save("laptop");
        QuickSearchActivity search = Robolectric.buildActivity(QuickSearchActivity.class,
                QuickSearchActivity.createIntent(RuntimeEnvironment.getApplication(), new Query())).setup().get();
        // The clear button removes the entry saved just before.
        search.findViewById(R.id.clear_search).performClick();
        assertTrue(history.find("", 5).isEmpty());

        TextView popular = (TextView) ((ViewGroup) search.findViewById(R.id.popular_searches_container)).getChildAt(0);
        // Tapping the first popular term returns that term as the query.
        popular.performClick();
        assertEquals(popular.getText().toString(),
                JsonMapper.fromJson(shadowOf(search).getResultIntent().getStringExtra("extras"), Query.class).getQuery());
    }

    @Test
    public void queryLeavesUnsetFieldsOutOfTheRequest() {
        Query query = new Query().setQuery("red car").setCategory(3).setSort(SortOption.PRICE).setOrder(SortOrder.ASC);

        // Fields never set are left out; the space is encoded as "+" and the enums appear in lower
        // case.
        assertEquals("query=red+car&category=3&sort=price&order=asc", query.asHttpQuery().toString());
    }

    /** Taps "find me" with the device at the position, which the location service then reports. */
    private static LocationActivity findMe(Activity home, double latitude, double longitude) {
        // The permission is granted before the screen opens so the screen can ask for location.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationActivity screen = open(home, R.id.action_location, LocationActivity.class);
        LocationManager manager = (LocationManager) screen.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ((ViewGroup) screen.findViewById(R.id.location_detection_panel)).getChildAt(0).performClick();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        shadowOf(manager).simulateLocation(here);
        // Idling delivers the simulated fix to the screen's listener.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    @Test
    public void findMeFiltersTheFeedByTheOnePlaceNearby() throws Exception {
        Activity home = home();
        // These coordinates must resolve to exactly one place, which the feed then filters on.
        LocationActivity screen = findMe(home, 7.29, 80.64);

        List<SimpleAd> ads = answer(home, screen);
        assertFalse(ads.isEmpty());
        for (SimpleAd ad : ads) {
            assertEquals("Lake City", api.ad(ad.getId()).getAsJsonObject("location").get("name").getAsString());
        }
    }

    @Test
    public void findMeFarFromEveryPlaceOffersRetry() throws Exception {
        // At (0, 0) no place matches, so the screen stays open and the panel's first child offers
        // a clickable retry.
        LocationActivity screen = findMe(home(), 0, 0);

        assertFalse(screen.isFinishing());
        TextView notFound = (TextView) ((ViewGroup) screen.findViewById(R.id.location_detection_panel)).getChildAt(0);
        assertTrue(notFound.hasOnClickListeners());
    }

    @Test
    public void allCategoriesClearsTheCategoryFilter() throws Exception {
        Activity home = home();
        CategoryFilterActivity phones = open(home, R.id.action_category, CategoryFilterActivity.class);
        searchAndTap(phones, R.id.search_l2_category, R.id.category_filter_recycler_view, "phones");
        answer(home, phones);
        CategoryFilterActivity all = open(home, R.id.action_category, CategoryFilterActivity.class);
        // After the filter was set to phones, choosing all categories must bring back at least one
        // ad from another category.
        all.findViewById(R.id.search_category_all).performClick();

        boolean other = false;
        for (SimpleAd ad : answer(home, all)) {
            other |= !"Mobile Phones".equals(api.ad(ad.getId()).getAsJsonObject("category").get("name").getAsString());
        }
        assertTrue(other);
    }
}
