// Stands in for the WebEngage marketing SDK (com.webengage.sdk.android.WebEngage). WebEngage's servers
// can't be had: nothing is sent; a WebEngage push handed to receive() goes through the app's push
// callbacks and is shown as a notification with the configured icon, colour and sound.
package com.webengage.sdk.android;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import com.webengage.sdk.android.actions.render.PushNotificationData;
import com.webengage.sdk.android.callbacks.PushNotificationCallbacks;

import java.util.Map;

/**
 * Until engage() has run, receive() drops every push. The notification built here has no tap or
 * delete intent, so onPushNotificationClicked, onPushNotificationActionClicked and
 * onPushNotificationDismissed are never called, whereas WebEngage calls them when its notification
 * is tapped or dismissed.
 */
public class WebEngage {
    private static final WebEngage INSTANCE = new WebEngage();
    private final User user = new User();
    private final Analytics analytics = new Analytics();
    private static Context appContext;
    private static WebEngageConfig config;
    private static PushNotificationCallbacks pushCallbacks;
    private String registrationId;
    private int shown;

    public static WebEngage get() {
        return INSTANCE;
    }

    public static void engage(Context context, WebEngageConfig webEngageConfig) {
        appContext = context.getApplicationContext();
        config = webEngageConfig;
    }

    public static void registerPushNotificationCallback(PushNotificationCallbacks callbacks) {
        pushCallbacks = callbacks;
    }

    public User user() {
        return user;
    }

    public Analytics analytics() {
        return analytics;
    }

    /** The push token that WebEngage would target this device with. */
    public void setRegistrationID(String token) {
        registrationId = token;
    }

    public void receive(Map<String, String> data) {
        if (appContext == null) {
            return;
        }
        PushNotificationData push = new PushNotificationData(data);
        if (pushCallbacks != null) {
            push = pushCallbacks.onPushNotificationReceived(appContext, push);
        }
        NotificationManager manager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel channel = new NotificationChannel("webengage", "WebEngage", NotificationManager.IMPORTANCE_DEFAULT);
        channel.setSound(push.getSound(), null);
        manager.createNotificationChannel(channel);
        manager.notify("webengage", ++shown, new Notification.Builder(appContext, channel.getId())
                .setSmallIcon(config.pushSmallIcon)
                .setColor(config.pushAccentColor)
                .setContentTitle(push.getTitle())
                .setContentText(push.getContentText())
                .setAutoCancel(true)
                .build());
        if (pushCallbacks != null) {
            pushCallbacks.onPushNotificationShown(appContext, push);
        }
    }
}
