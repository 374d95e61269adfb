// Stands in for WebEngage's User (com.webengage.sdk.android): the signed-in user's id, phone number and
// attributes, kept on the device (nothing is sent) so tests can read them.
package com.webengage.sdk.android;

import android.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class User {
    /** The attributes set so far, by key. */
    public final Map<String, Object> attributes = new ConcurrentHashMap<>();
    private String id;
    private String phoneNumber;

    User() {
    }

    public void login(String cuid) {
        id = cuid;
        Log.d("WebEngage", "user " + cuid + " logged in, not sent");
    }

    public String getId() {
        return id;
    }

    public void setPhoneNumber(String number) {
        phoneNumber = number;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setAttribute(String key, Object value) {
        attributes.put(key, value);
    }
}
