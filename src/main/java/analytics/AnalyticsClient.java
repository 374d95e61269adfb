package analytics;

import android.content.Context;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;

import java.util.Locale;

import org.json.JSONArray;

import se.bratato.api.models.response.SimpleAd;

import tracking.EventLog;

/**
 * Attribution events, handed to Adjust with the event's name in lower case as its token and kept
 * in the EventLog under "AnalyticsClient".
 */
public class AnalyticsClient {
    public enum AnalyticsEvent {
        AD_DETAILS_BUY_NOW_TAP_BUY_NOW, AD_DETAILS_BUY_NOW_TAP_CONTACT_SELLER, AD_DETAILS_BUY_NOW_TAP_PLACE_ORDER,
        AD_DETAILS_JOB_TAP_APPLY, AD_DETAILS_JOB_TAP_APPLY_CALL, AD_DETAILS_JOB_TAP_APPLY_DASHBOARD,
        AD_DETAILS_TAP_CALL, AD_DETAILS_TAP_CHAT, AD_EDIT_SUCCESSFUL_POST, AD_POST_CATEGORY_SELECTION,
        AD_POST_LOGIN, AD_POST_POST_AD_FORM, AD_POST_SUCCESSFUL_POST, AD_POST_TAP, AD_POST_TAP_ON_BOARDING,
        AD_POST_UNIQUE_SELLER_SUCCESSFUL_POST, AD_REPLY_JOB_SUCCESSFUL_SEND, AD_REPLY_SUCCESSFUL_SEND,
        NEW_DEVELOPMENT_CALL, PROMOTE_AD_TAP, PROMOTION_SCREEN_VIEW, TOTAL_BUYERS, UNIQUE_BUYERS;

        public String getToken() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    /** Adjust needs no context; callers hand in the application's. */
    public AnalyticsClient(Context context) {
    }

    public void logEvent(AnalyticsEvent event) {
        send(new AdjustEvent(event.getToken()));
    }

    public void logAdEvent(AnalyticsEvent event, SimpleAd ad) {
        send(adEvent(event.getToken(), ad));
    }

    /**
     * A checkout's outcome ("Success", "Failure", "Cancel") with the products bought and the revenue;
     * processor is "Online", "Offline" or the payment processor's name.
     */
    public void track(SimpleAd ad, String status, JSONArray products, boolean online, double revenue,
            String processor, String paymentCode) {
        AdjustEvent adjustEvent = adEvent("checkout_" + status.toLowerCase(Locale.ROOT), ad);
        adjustEvent.addCallbackParameter("products", String.valueOf(products));
        adjustEvent.addCallbackParameter("online", String.valueOf(online));
        adjustEvent.addCallbackParameter("processor", processor);
        adjustEvent.addCallbackParameter("payment_code", paymentCode);
        adjustEvent.setRevenue(revenue, ad == null ? null : ad.getCurrency());
        send(adjustEvent);
    }

    public void trackPurchase(SimpleAd ad, String orderId, double total) {
        AdjustEvent adjustEvent = adEvent("purchase", ad);
        adjustEvent.addCallbackParameter("order_id", orderId);
        adjustEvent.setRevenue(total, ad.getCurrency());
        send(adjustEvent);
    }

    /** A tap on "pay now" for an ad; amount is the listing fee, 0 without one. */
    public void logPayNow(SimpleAd ad, boolean hasListingFee, double amount) {
        AdjustEvent adjustEvent = adEvent("pay_now", ad);
        adjustEvent.addCallbackParameter("listing_fee", String.valueOf(hasListingFee));
        adjustEvent.setRevenue(amount, ad.getCurrency());
        send(adjustEvent);
    }

    /** The category the user contacted a seller in. */
    public void logCategory(String category) {
        AdjustEvent adjustEvent = new AdjustEvent("category");
        adjustEvent.addCallbackParameter("category", category);
        send(adjustEvent);
    }

    /** An event about the ad, with its id, category and location; a null ad adds nothing. */
    private AdjustEvent adEvent(String token, SimpleAd ad) {
        AdjustEvent adjustEvent = new AdjustEvent(token);
        if (ad != null) {
            adjustEvent.addCallbackParameter("ad_id", ad.getId());
            adjustEvent.addCallbackParameter("category_id", String.valueOf(ad.getCategory().getId()));
            adjustEvent.addCallbackParameter("location_id", String.valueOf(ad.getLocation().getId()));
        }
        return adjustEvent;
    }

    private void send(AdjustEvent adjustEvent) {
        Adjust.trackEvent(adjustEvent);
        EventLog.add("AnalyticsClient", adjustEvent.toString());
    }
}
