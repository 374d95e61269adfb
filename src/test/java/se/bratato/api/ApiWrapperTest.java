/*
 * Checks ApiWrapper's category and location calls against an ApiServer started for each test, and
 * JsonMapper's parsing of ad form field models. startApi points HttpRequest.BASE_URL at the new
 * server before any call, and stopApi shuts it down afterwards. await subscribes to an Observable
 * and idles the main looper until an item or error arrives, because results are delivered there.
 */
package se.bratato.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import apistub.ApiServer;
import category.CategoryRepository;
import io.reactivex.Observable;
import location.LocationItem;
import location.LocationRepository;
import membership.MembershipRepository;
import version.VersionRequirements;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import se.bratato.api.http.HttpRequest;
import se.bratato.api.http.HttpResponse;
import se.bratato.api.models.AdType;
import se.bratato.api.models.response.AdFormField;
import se.bratato.api.models.response.AdFormFieldMoneyRange;
import se.bratato.api.models.response.GetCategories;
import se.bratato.api.models.response.SerpType;
import se.bratato.json.JsonMapper;

/**
 * ApiWrapper's category and location calls against the API stand-in, and the form fields' models.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ApiWrapperTest {

    private ApiServer api;

    @Before
    public void startApi() {
        api = ApiServer.start(0);
        // BASE_URL is static, so it is set for each test to that test's server url.
        HttpRequest.BASE_URL = api.url();
    }

    @After
    public void stopApi() {
        api.stop();
    }

    @Test
    public void getCategoriesParsesTheTreeAndPassesTheVersionsOn() throws Exception {
        HttpResponse response = await(ApiWrapper.getCategories("en"));

        List<GetCategories.Category> top = response.getModel(GetCategories.class).getCategories();
        assertEquals(4, top.size());
        // Index 2 of the four top categories is the property category with id 1000. Its third ad
        // type is TO_RENT, and its second child has the SUB_SHOP serp type.
        GetCategories.Category property = top.get(2);
        assertEquals(1000, property.getId().intValue());
        assertEquals(GetCategories.Category.Type.PROPERTY, property.getType());
        assertEquals(AdType.TO_RENT, property.getAdTypes().get(2));
        assertEquals(SerpType.SUB_SHOP, property.getChildren().get(1).getSerpType());
        assertTrue(top.get(3).getChildren().get(1).isHidden());

        // Besides the tree, the call hands the response's version values to the repositories and
        // the version requirements as a side effect.
        assertEquals("1", CategoryRepository.INSTANCE.getVersion());
        assertEquals("1", LocationRepository.INSTANCE.getVersion());
        assertEquals("1", MembershipRepository.INSTANCE.getVersion());
        assertEquals(200, VersionRequirements.INSTANCE.getRequiredVersion());
        assertEquals(222, VersionRequirements.INSTANCE.getRecommendedVersion());
    }

    @Test
    public void getLocationsParsesRegionsWithTheirCities() throws Exception {
        HttpResponse response = await(ApiWrapper.getLocations("en"));

        List<LocationItem.LocationNode> regions = response.getModel(LocationItem.class).getLocations();
        assertEquals(3, regions.size());
        LocationItem.LocationNode hills = regions.get(1);
        assertEquals("Hill Region", hills.getName());
        assertEquals(21, hills.getChildren().get(0).getId());
        assertEquals(80.64, hills.getChildren().get(0).getCoordinates().getLongitude(), 1e-9);
        assertFalse(hills.getChildren().get(0).isDeactivated());
        assertTrue(hills.getChildren().get(1).isDeactivated());
    }

    @Test
    public void moneyFieldsCompareByContentAndARangeKeepsItsBounds() {
        String money = "{\"type\": \"MONEY\", \"currencies\": [{\"code\": \"LKR\", \"key\": \"LKR\", \"label\": \"Rs\"}],"
                + " \"data\": {\"amount\": 45, \"currency\": \"LKR\", \"unit\": \"month\"}, \"units\": [{\"key\": \"month\", \"label\": \"per month\"}]}";
        // Two separately parsed objects are compared, so equality holds only if AdFormField
        // compares by content rather than identity.
        assertEquals(JsonMapper.fromJson(money, AdFormField.class), JsonMapper.fromJson(money, AdFormField.class));

        // The "type" value selects the MONEY_RANGE subclass. Minimum and maximum come from "min"
        // and "max" in "data", apart from floor and ceiling.
        AdFormFieldMoneyRange range = (AdFormFieldMoneyRange) JsonMapper.fromJson("{\"type\": \"MONEY_RANGE\", \"data\":"
                + " {\"ceiling\": 0, \"currency\": \"sek\", \"floor\": 0, \"unit\": \"VAL_MONTH\", \"max\": 100000, \"min\": 1000}}", AdFormField.class);
        assertEquals(100000, range.getMaximum().intValue());
        assertEquals(1000, range.getMinimum().intValue());
    }

    /**
     * The first item, running the main looper until it is delivered there.
     */
    private static <T> T await(Observable<T> observable) throws Exception {
        // The callbacks write into atomic references so the polling loop below sees values set by
        // the subscriber.
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Throwable> error = new AtomicReference<>();
        observable.subscribe(result::set, error::set);
        long end = System.currentTimeMillis() + 10_000;
        // Idles the main looper every 10 ms until an item or error arrives or 10 s of wall time
        // pass. An error fails with an AssertionError wrapping it, and a timeout fails the
        // not-null assert.
        while (result.get() == null && error.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        if (error.get() != null) {
            throw new AssertionError(error.get());
        }
        assertNotNull("no answer in 10 s", result.get());
        return result.get();
    }
}
