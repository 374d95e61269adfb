/*
 * Receives push messages and turns data payloads into system notifications. onMessageReceived
 * passes each data map to handleDataMessage. That method filters on connection state, the
 * logged-in receiver and the body. It then chooses between a product notification built from a
 * JSON deeplink array and a chat notification that stacks all stored messages in one inbox-style
 * entry. Payloads whose source is webengage are also forwarded to the WebEngage SDK. Both
 * notification paths use buildNotification for the shared look and createLauncherIntent so that
 * taps open SplashActivity with a deeplink URI, and refreshed push tokens go to ChatRepository.
 */
package se.bratato.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.drarato.R;
import com.webengage.sdk.android.WebEngage;

import i9.AppLocale;
import session.SessionManager;

import tracking.EventTracker;

import java.util.List;
import java.util.Map;

import chat.ChatRepository;

import org.apache.commons.lang3.StringUtils;


import se.bratato.BratatoApplication;
import se.bratato.activity.SplashActivity;
import se.bratato.api.models.ProductNotification;
import se.bratato.json.JsonMapper;

import notification.NotificationActions;

import localization.LocalizedText;

public class BratatoFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Applies the shared icon, color, sound, auto-cancel and big-text style, and callers may
     * replace the style. The channel is read only on API 26 and up, where the builder needs a
     * channel id, so it may be null below that. A null title falls back to the app name.
     */
    private NotificationCompat.Builder buildNotification(String title, String message, NotificationChannel channel) {
        NotificationCompat.Builder notificationBuilder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationBuilder = new NotificationCompat.Builder(this, channel.getId());
        } else {
            notificationBuilder = new NotificationCompat.Builder(this);
        }
        notificationBuilder
                .setSmallIcon(R.drawable.icon_logo_notification)
                .setColor(ContextCompat.getColor(this, R.color.primary_green))
                .setContentTitle(title == null ? getString(R.string.app_name) : title)
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(message));
        return notificationBuilder;
    }

    /**
     * Builds a main, launcher-category intent for SplashActivity; callers add the deeplink as its
     * data.
     */
    private Intent createLauncherIntent() {
        Intent launcherIntent = new Intent(this, SplashActivity.class);
        launcherIntent.setAction(Intent.ACTION_MAIN);
        launcherIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        return launcherIntent;
    }

    /**
     * Any exception from JsonMapper becomes null, which the caller treats as no deeplinks: the
     * notification is still posted, but with no content intent or actions.
     */
    private ProductNotification[] parseNotifications(String json) {
        try {
            return JsonMapper.fromJson(json, ProductNotification[].class);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Each call appends the message to NotificationHistory, saves the list and reposts one
     * notification under a fixed id, so the previous chat notification is replaced rather than
     * added. The title is a plural string chosen by the stored count: after three messages it uses
     * the count 3, and the inbox lists all three lines.
     */
    private void showChatNotification(String message) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        NotificationChannel channel = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channel = new NotificationChannel("channel-01", "CHAT_CHANNEL", NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }
        Intent launcherIntent = createLauncherIntent();
        Uri uri = Uri.parse(getString(R.string.url_scheme) + "://" + getString(R.string.data_host_name) + "/"
                + getResources().getString(R.string.deeplink_chat_conversation));
        launcherIntent.setData(uri);
        // With a fixed request code and FLAG_UPDATE_CURRENT, one PendingIntent is reused and
        // refreshed on each message.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, Integer.MAX_VALUE, launcherIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationHistory messageHistory = NotificationHistory.INSTANCE;
        List<String> notifications = messageHistory.getMessages();
        notifications.add(message);
        messageHistory.saveMessages(notifications);
        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        for (String notification : notifications) {
            inboxStyle.addLine(notification);
        }
        NotificationCompat.Builder notificationBuilder = buildNotification(
                LocalizedText.getQuantityString(R.plurals.notification_new_chat_message, notifications.size()),
                message,
                channel);
        notificationBuilder.setContentIntent(pendingIntent);
        // Replaces the big-text style set by buildNotification, since a builder holds only one
        // style.
        notificationBuilder.setStyle(inboxStyle);
        notificationManager.notify(Integer.MAX_VALUE, notificationBuilder.build());
    }

    /**
     * Nothing is shown while BratatoApplication.isConnected() is true, or when no user is logged
     * in or "receiver" is not the current user. A missing "body" becomes "" before the isEmpty
     * check. A payload with "deeplinks" takes the product path. Otherwise it is treated as chat,
     * and only when chat notifications are enabled.
     */
    private void handleDataMessage(Map<String, String> data) {
        if (BratatoApplication.isConnected()) {
            return;
        }
        SessionManager sessionManager = SessionManager.INSTANCE;
        // A missing receiver gives null, which equals never matches, so the message is dropped.
        if (!sessionManager.isLoggedIn() || !sessionManager.getAccountId().equals(data.get("receiver"))) {
            return;
        }

        String title = data.get("title");
        String body = data.containsKey("body") ? data.get("body") : "";
        if (StringUtils.isEmpty(body)) {
            return;
        }

        if (data.containsKey("deeplinks")) {
            showDeeplinkNotification(data, body, title);
        } else if (AppLocale.INSTANCE.isChatNotificationEnabled()) {
            // A payload without time is always shown; otherwise it must be newer than the last
            // clear. For example, with a last clear of 1000, a time of 1500 is shown and a time of
            // 900 is dropped.
            if (!data.containsKey("time") ||
                    NotificationHistory.INSTANCE.getLastClearedTime() < Long.parseLong(data.get("time"))) {
                showChatNotification(body);
            }
        }
    }

    /**
     * Builds one notification from a JSON array of ProductNotification entries, each giving a key
     * and a deeplink. The notification id is the hash of the raw JSON text, so a repeat of the
     * same payload replaces the earlier notification.
     */
    private void showDeeplinkNotification(Map<String, String> data, String message, String title) {
        if (!AppLocale.INSTANCE.isProductNotificationEnabled()) {
            return;
        }
        String jsonText = data.get("deeplinks");
        final int notificationId = jsonText.hashCode();

        ProductNotification[] notifications = parseNotifications(jsonText);

        // The id of the channel.
        String CHANNEL_ID = "channel-01";
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        NotificationChannel channel = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channel = new NotificationChannel(CHANNEL_ID, "PRODUCT_CHANNEL", NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }
        NotificationCompat.Builder notificationBuilder = buildNotification(title, message, channel);
        if (notifications != null) {
            for (ProductNotification notification : notifications) {
                String key = notification.getKey();
                String deeplink = notification.getDeeplink();
                Intent launcherIntent = createLauncherIntent();
                launcherIntent.setData(Uri.parse(deeplink));
                // These key checks are case-sensitive, unlike the TEXT check below; an unknown key
                // still gets its deeplink but no extras or tracking event.
                if ("PAYNOW".equals(key)) {
                    // Keeps everything before the first '?', so "ads/42?src=push" gives "ads/42",
                    // and that whole prefix becomes the ad extra.
                    String productId = StringUtils.substringBefore(deeplink, "?");
                    launcherIntent.putExtra("ad", productId);
                    launcherIntent.putExtra("extras", "PayNow");
                    launcherIntent.putExtra("notification_type", "AOL Push Notification");
                    EventTracker.trackEvent("AOL Push Notification", "View", "", productId);
                } else if ("BECOME_A_MEMBER".equals(key)) {
                    launcherIntent.putExtra("extras", "BuyMembership");
                    launcherIntent.putExtra("notification_type", "AOL Push Notification");
                    EventTracker.trackEvent("AOL Push Notification", "View", "", "");
                } else if ("UPGRADE_TO_PREMIUM".equals(key)) {
                    launcherIntent.putExtra("extras", "UpgradeMembership");
                    launcherIntent.putExtra("notification_type", "AOL Push Notification");
                    EventTracker.trackEvent("AOL Push Notification", "View", "", "");
                } else if ("CONTACT_US".equals(key)) {
                    launcherIntent.putExtra("extras", "ContactUs");
                    launcherIntent.putExtra("notification_type", "AOL Push Notification");
                    EventTracker.trackEvent("AOL Push Notification", "View", "", "");
                }

                // All entries share notificationId as the request code. Android tells
                // PendingIntents apart by request code plus the intent's action, data, type, class
                // and categories, but not its extras. Entries with the same deeplink therefore
                // resolve to one PendingIntent, and the last such entry writes its extras.
                PendingIntent pendingIntent = PendingIntent.getActivity(
                        this, notificationId, launcherIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                // A "TEXT" key, in any case, sets the intent through setContentIntent. Keys known to
                // NotificationActions are passed to addAction with their icon and title. Any other key
                // adds nothing.
                if (key.equalsIgnoreCase("TEXT")) {
                    notificationBuilder.setContentIntent(pendingIntent);
                } else if (NotificationActions.isSupported(key)) {
                    NotificationActions.Action action = NotificationActions.get(key);
                    notificationBuilder.addAction(action.getIcon(), getString(action.getTitleRes()), pendingIntent);
                }
            }
        }
        notificationManager.notify(notificationId, notificationBuilder.build());
    }

    /**
     * Data handling runs first for every payload, so a webengage payload is also checked for a
     * product or chat notification before it is forwarded.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        if (data != null) {
            handleDataMessage(data);
        }
        if (data != null && data.containsKey("source") && "webengage".equals(data.get("source"))) {
            WebEngage.get().receive(data);
        }
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        ChatRepository.INSTANCE.updatePushToken(token);
    }
}
