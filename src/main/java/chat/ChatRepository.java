package chat;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import se.bratato.api.ApiWrapper;
import se.bratato.api.http.HttpException;
import se.bratato.api.http.HttpRequest;
import se.bratato.api.models.chat.Message;
import se.bratato.api.models.chat.request.UpdateConversation;
import se.bratato.api.models.chat.response.Conversation;
import se.bratato.api.models.chat.response.GetConversations;
import se.bratato.api.models.chat.response.GetMessages;
import se.bratato.api.rx.RxRequest;

import session.SessionManager;

/**
 * The signed-in user's chat. connect() signs in to the chat (POST /chat/auth) and loads the
 * conversations; the chat is ready once they are here. There is no live connection to the chat
 * server: while a chat screen has joined channels, each is polled for new messages every
 * POLL_INTERVAL ms, and the messages of the other side are published on getIncomingMessages.
 * Messages are sent with POST /chat/messages.
 */
public final class ChatRepository {
    public static final ChatRepository INSTANCE = new ChatRepository();

    private static final String TAG = "ChatRepository";
    private static final long POLL_INTERVAL = 5000;

    public interface SendMessageCallback {
        /** The conversation is blocked: the message was refused. */
        void onBlocked();

        void onSent(Message message);
    }

    public interface CreateConversationCallback {
        void onCreated(Conversation conversation);

        /** status is the HTTP status (0 when no answer came). */
        void onFailed(int status);
    }

    private final PublishSubject<Pair<Boolean, Throwable>> connectionStates = PublishSubject.create();
    private final PublishSubject<Object> conversationListUpdates = PublishSubject.create();
    private final PublishSubject<UpdateConversation> conversationUpdates = PublishSubject.create();
    private final PublishSubject<Message> incomingMessages = PublishSubject.create();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable poll = this::poll;

    /** The conversations by channel name, newest first. */
    private final Map<String, Conversation> conversations = new LinkedHashMap<>();
    /** The joined channels, with the time (ms) of the newest message seen on each (null: none yet). */
    private final Map<String, Long> channels = new HashMap<>();
    private boolean connecting;
    private boolean ready;
    private int chatScreens;
    private String pushToken;

    private ChatRepository() {
    }

    /** Signs in to the chat and loads the conversations, unless that is done or under way. */
    public void connect() {
        if (connecting || ready) {
            return;
        }
        connecting = true;
        ApiWrapper.authenticateChat()
                .flatMap(authentication -> ApiWrapper.getAllConversations(null))
                .subscribe(this::onConnected, error -> {
                    connecting = false;
                    connectionStates.onNext(new Pair<>(false, error));
                });
    }

    private void onConnected(GetConversations response) {
        connecting = false;
        ready = true;
        setConversations(response);
        connectionStates.onNext(new Pair<>(true, null));
        if (pushToken != null) {
            sendPushToken();
        }
    }

    public void disconnect() {
        ready = false;
        channels.clear();
        handler.removeCallbacks(poll);
        connectionStates.onNext(new Pair<>(false, null));
    }

    /**
     * Brings the conversations in line with the session: loaded again while signed in, dropped
     * when signed out.
     */
    public void syncData() {
        if (!SessionManager.INSTANCE.isLoggedIn()) {
            ready = false;
            channels.clear();
            handler.removeCallbacks(poll);
            setConversations(null);
            return;
        }
        ApiWrapper.getAllConversations(null).subscribe(this::setConversations,
                error -> Log.w(TAG, "Conversations not loaded", error));
    }

    private void setConversations(GetConversations response) {
        conversations.clear();
        if (response != null && response.getConversations() != null) {
            for (Conversation conversation : response.getConversations()) {
                conversations.put(conversation.getChannelName(), conversation);
            }
        }
        conversationListUpdates.onNext(new Object());
    }

    public boolean isChatReady() {
        return ready;
    }

    /** (true, null) once connected; (false, error or null) when connecting failed or chat stopped. */
    public Observable<Pair<Boolean, Throwable>> connectionStates() {
        return connectionStates;
    }

    /** Emits each time the list of conversations changes. */
    public Observable<Object> conversationUpdates() {
        return conversationListUpdates;
    }

    /** Updates of single conversations (when a side last saw it), sent from here or not. */
    public Observable<UpdateConversation> getConversationUpdates() {
        return conversationUpdates;
    }

    /** New messages of the other side on the joined channels. */
    public Observable<Message> getIncomingMessages() {
        return incomingMessages;
    }

    /** The user's conversation with the seller about the ad, if one is known here. */
    public Conversation findConversation(String adId, String sellerId) {
        for (Conversation conversation : conversations.values()) {
            String[] parts = conversation.getChannelName().split("-");
            if (parts.length > 3 && parts[1].equals(sellerId) && parts[3].equals(adId)) {
                return conversation;
            }
        }
        return null;
    }

    public void cacheConversation(Conversation conversation) {
        conversations.put(conversation.getChannelName(), conversation);
        conversationListUpdates.onNext(new Object());
    }

    public void createConversation(se.bratato.api.models.chat.request.Conversation request,
                                   final CreateConversationCallback callback) {
        ApiWrapper.createConversation(request).subscribe(response -> {
            cacheConversation(response.getConversation());
            callback.onCreated(response.getConversation());
        }, error -> callback.onFailed(statusOf(error)));
    }

    private static int statusOf(Throwable error) {
        Throwable cause = error instanceof ExecutionException ? error.getCause() : error;
        return cause instanceof HttpException ? ((HttpException) cause).getCode() : 0;
    }

    private static boolean isSeller(Conversation conversation) {
        String[] parts = conversation.getChannelName().split("-");
        return parts.length > 1 && parts[1].equals(SessionManager.INSTANCE.getAccountId());
    }

    /** The name of the other side of the conversation. */
    public String getContactName(Conversation conversation) {
        return isSeller(conversation) ? conversation.getBuyerName() : conversation.getSellerName();
    }

    /** The account id of the other side, from the channel name "<prefix>-<seller>-<buyer>-<ad>". */
    public String getOtherAccountId(Conversation conversation) {
        String[] parts = conversation.getChannelName().split("-");
        return isSeller(conversation) ? parts[2] : parts[1];
    }

    public boolean isConversationDeleted(Conversation conversation) {
        return conversation != null && conversation.isDeleted();
    }

    public boolean isConversationBlocked(Conversation conversation) {
        return conversation != null && conversation.isBlocked();
    }

    public boolean isUserSuspended(Conversation conversation) {
        return conversation != null && conversation.isUserSuspended();
    }

    /** Sends the update (PUT /chat/conversation); once the server has it, it is published. */
    public void postConversationUpdate(Conversation conversation, final UpdateConversation update) {
        ((Observable<?>) ApiWrapper.updateConversation(update)).subscribe(response -> conversationUpdates.onNext(update),
                error -> Log.w(TAG, "Conversation " + conversation.getChannelName() + " not updated", error));
    }

    /**
     * Sends the message (POST /chat/messages); the callback gets the message as stored, or
     * onBlocked when the server refuses it for a blocked conversation (403 or 412).
     */
    public void postMessage(Conversation conversation, final Message message, final SendMessageCallback callback) {
        new RxRequest() {
            @Override
            protected HttpRequest request() {
                return new HttpRequest("/chat/messages").post(message);
            }
        }.asObservable(Message.class).subscribe(callback::onSent, error -> {
            int status = statusOf(error);
            if (status == 403 || status == 412) {
                callback.onBlocked();
            } else {
                Log.w(TAG, "Message to " + conversation.getChannelName() + " not sent", error);
            }
        });
    }

    /** New messages of the channel are published from now on, while a chat screen is open. */
    public void joinChannel(String channel) {
        if (!channels.containsKey(channel)) {
            channels.put(channel, null);
        }
        handler.removeCallbacks(poll);
        poll();
    }

    private void poll() {
        for (final String channel : new ArrayList<>(channels.keySet())) {
            ((Observable<?>) ApiWrapper.getConversationMessages("conversation_name=" + channel + "&limit=50"))
                    .subscribe(response -> onMessages(channel, (GetMessages) response),
                            error -> Log.w(TAG, "Messages of " + channel + " not loaded", error));
        }
        if (!channels.isEmpty()) {
            handler.postDelayed(poll, POLL_INTERVAL);
        }
    }

    /**
     * The first answer for a channel only marks where it stands; later ones publish the messages
     * of the other side newer than that, oldest first.
     */
    private void onMessages(String channel, GetMessages response) {
        if (!channels.containsKey(channel) || response.getMessages() == null) {
            return;
        }
        Long seen = channels.get(channel);
        long newest = seen != null ? seen : 0;
        List<Message> fresh = new ArrayList<>();
        for (Message message : response.getMessages()) {
            long time = message.getTimestamp() != null ? message.getTimestamp() : 0;
            if (seen != null && time > seen && !message.getSenderId().equals(SessionManager.INSTANCE.getAccountId())) {
                fresh.add(message);
            }
            newest = Math.max(newest, time);
        }
        channels.put(channel, newest);
        fresh.sort((a, b) -> Long.compare(a.getTimestamp(), b.getTimestamp()));
        for (Message message : fresh) {
            incomingMessages.onNext(message);
        }
    }

    public void onChatScreenCreated() {
        chatScreens++;
    }

    /** A stopped chat screen gets no live messages: the channels are left. */
    public void onChatScreenStopped() {
        channels.clear();
        handler.removeCallbacks(poll);
    }

    public void onChatScreenDestroyed() {
        chatScreens--;
        if (chatScreens <= 0) {
            chatScreens = 0;
            onChatScreenStopped();
        }
    }

    /**
     * The device's push token, for chat messages to arrive as pushes while no chat screen is
     * open; it goes to the chat server (PUT /chat/push_token) now or once connected.
     */
    public void updatePushToken(String token) {
        pushToken = token;
        if (ready) {
            sendPushToken();
        }
    }

    private void sendPushToken() {
        final Map<String, String> body = new HashMap<>();
        body.put("token", pushToken);
        new RxRequest() {
            @Override
            protected HttpRequest request() {
                return new HttpRequest("/chat/push_token").put(body);
            }
        }.asObservable().subscribe(response -> {
        }, error -> Log.w(TAG, "Push token not sent", error));
    }
}
