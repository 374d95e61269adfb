package se.bratato.push;

import android.content.Context;
import android.content.SharedPreferences;

import i9.AppLocale;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat messages shown in the chat notification since the user last looked at the chat, kept
 * in shared preferences so the notification lists them all, and the time (ms) of that last look.
 * A push sent before that time is not shown.
 */
public final class NotificationHistory {
    public static final NotificationHistory INSTANCE = new NotificationHistory();

    private static final String KEY_MESSAGES = "messages";
    private static final String KEY_LAST_CLEARED = "last_cleared";

    private NotificationHistory() {
    }

    private SharedPreferences preferences() {
        return AppLocale.INSTANCE.getContext().getSharedPreferences("notification_history", Context.MODE_PRIVATE);
    }

    /** The stored messages, oldest first, in a list the caller may change. */
    public List<String> getMessages() {
        List<String> messages = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(preferences().getString(KEY_MESSAGES, "[]"));
            for (int i = 0; i < array.length(); i++) {
                messages.add(array.getString(i));
            }
        } catch (JSONException e) {
            // An unreadable history reads as empty.
        }
        return messages;
    }

    public void saveMessages(List<String> messages) {
        preferences().edit().putString(KEY_MESSAGES, new JSONArray(messages).toString()).apply();
    }

    public long getLastClearedTime() {
        return preferences().getLong(KEY_LAST_CLEARED, 0);
    }

    /** Forgets the stored messages; pushes sent before time (ms) are not shown any more. */
    public void clear(long time) {
        preferences().edit().remove(KEY_MESSAGES).putLong(KEY_LAST_CLEARED, time).apply();
    }
}
