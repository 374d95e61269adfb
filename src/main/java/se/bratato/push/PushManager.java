package se.bratato.push;

import chat.ChatRepository;

import com.google.firebase.messaging.FirebaseMessaging;

/**
 * Push notifications for the chat: the device's push token goes to the chat server, and the chat
 * notification's history is reset when the user has looked at the chat.
 */
public final class PushManager {
    public static final PushManager INSTANCE = new PushManager();

    private PushManager() {
    }

    /** Asks Firebase for the push token and hands it to the chat; without a token nothing happens. */
    public void registerForPush() {
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                ChatRepository.INSTANCE.updatePushToken(task.getResult());
            }
        });
    }

    /**
     * The user was in the chat until time (ms): the messages listed in the chat notification are
     * forgotten, and pushes sent before then are not shown.
     */
    public void setLastActiveTime(long time) {
        NotificationHistory.INSTANCE.clear(time);
    }
}
