// Stands in for Firebase Cloud Messaging's FirebaseMessagingService (com.google.firebase.messaging).
// The push server can't be had: a push is delivered by handing a RemoteMessage to the app's service
// (onMessageReceived); onMessageReceived and onNewToken are hooks that the app's service overrides.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
