// Stands in for WebEngage's PushNotificationData (com.webengage.sdk.android.actions.render): the title,
// text and sound of a WebEngage push, read from its data ("title", "body").
package com.webengage.sdk.android.actions.render;

import android.net.Uri;

import java.util.Map;

public class PushNotificationData {
    private final String title;
    private final String contentText;
    private Uri sound;

    public PushNotificationData(Map<String, String> data) {
        title = data.get("title");
        contentText = data.get("body");
    }

    public String getTitle() {
        return title;
    }

    public String getContentText() {
        return contentText;
    }

    public Uri getSound() {
        return sound;
    }

    public void setSound(Uri sound) {
        this.sound = sound;
    }
}
