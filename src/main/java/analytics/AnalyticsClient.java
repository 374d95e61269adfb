package analytics;

import android.content.Context;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;

import java.util.Locale;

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

    /** The category the user contacted a seller in. */
    public void logCategory(String category) {
        AdjustEvent adjustEvent = new AdjustEvent("category");
        adjustEvent.addCallbackParameter("category", category);
        send(adjustEvent);
    }

    private void send(AdjustEvent adjustEvent) {
        Adjust.trackEvent(adjustEvent);
        EventLog.add("AnalyticsClient", adjustEvent.toString());
    }
}
