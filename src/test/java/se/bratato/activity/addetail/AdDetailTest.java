package se.bratato.activity.addetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import apistub.ApiServer;

import com.drarato.R;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;

import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import se.bratato.activity.RejectionActivity;
import se.bratato.activity.ReportAdActivity;
import se.bratato.widget.fieldview.MultiViewFieldView;
import session.SessionManager;
import start.StartApp;

/**
 * Issue 7: the ad screen's jobs, each started as the user does, against the API stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AdDetailTest {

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

    private static Activity open(String path, String email, String password) throws Exception {
        SessionManager.INSTANCE.setIntroCompleted(true);
        SessionManager.INSTANCE.logout();
        if (email != null) {
            SessionManager.INSTANCE.login(email, password).subscribe();
            for (int i = 0; i < 100 && !SessionManager.INSTANCE.isLoggedIn(); i++) {
                settle();
            }
        }
        Application app = RuntimeEnvironment.getApplication();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.bratato.example" + path))
                .setComponent(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent());
        return StartApp.follow(link);
    }

    private static void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(30);
        }
    }

    @Test
    public void aLinkShowsTheFullAdWithSimilarAds() throws Exception {
        Activity ad = open("/ads/a1002", null, null);

        assertEquals(AdDetailActivity.class, ad.getClass());
        assertEquals("iPhone 12 mini, like new", ((TextView) ad.findViewById(R.id.ad_detail_title)).getText().toString());
        assertTrue(((ViewGroup) ad.findViewById(R.id.ad_detail_similar_ads_container)).getChildCount() > 0);
    }

    @Test
    public void shareSendsTheTitleAndTheAdsAddress() throws Exception {
        Activity ad = open("/ads/a1002", null, null);
        shadowOf(ad).clickMenuItem(R.id.action_share);

        Intent send = shadowOf(ad).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).matches("iPhone 12 mini, like new\nhttps://\\S+/ads/a1002"));
    }

    @Test
    public void reportSendsReasonEmailAndMessage() throws Exception {
        Activity ad = open("/ads/a1001", null, null);
        ad.findViewById(R.id.ad_detail_action_report).performClick();
        Activity report = Robolectric.buildActivity(ReportAdActivity.class, shadowOf(ad).getNextStartedActivity()).setup().get();

        ((MultiViewFieldView) report.findViewById(R.id.report_multifield_reason)).getView().setSelectedFromKey("spam");
        ((TextInputLayout) report.findViewById(R.id.report_edittext_email_input_layout)).getEditText().setText("eve@example.com");
        ((TextInputLayout) report.findViewById(R.id.report_edittext_message_input_layout)).getEditText().setText("too short");
        report.findViewById(R.id.report_button_send).performClick();
        settle();
        assertTrue(api.inbox("reports").isEmpty());

        ((TextInputLayout) report.findViewById(R.id.report_edittext_message_input_layout)).getEditText().setText("The same phone is posted ten times.");
        report.findViewById(R.id.report_button_send).performClick();
        settle();
        List<JsonObject> reports = api.inbox("reports");
        assertEquals("a1001", reports.get(0).get("ad_id").getAsString());
        assertEquals("spam", reports.get(0).get("reason").getAsString());
        assertTrue(report.isFinishing());
    }

    @Test
    public void ownerActionsDoNothingForAViewerWhoIsNotSignedIn() throws Exception {
        Activity ad = open("/ads/a1014", null, null);
        ad.findViewById(R.id.ad_detail_action_edit).performClick();
        ad.findViewById(R.id.ad_detail_action_delete).performClick();
        settle();

        assertNull(shadowOf(ad).getNextStartedActivity());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aRejectedAdOpensItsRejectionScreenAndEditOpensTheEditor() throws Exception {
        Activity rejection = open("/ads/a1016/rejection", "ann@example.com", "annpass1");

        assertEquals(RejectionActivity.class, rejection.getClass());
        rejection.findViewById(R.id.activity_rejection_edit).performClick();
        assertTrue(shadowOf(rejection).getNextStartedActivity() != null);
    }
}
