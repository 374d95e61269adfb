package se.bratato.api.models.chat.request;

/**
 * Body of PUT /chat/conversation, and a live update of a conversation: when the user last saw
 * the channel.
 */
public class UpdateConversation {

    private String channel;
    private String lastSeenAt;

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getLastSeenAt() {
        return lastSeenAt;
    }

    public void setLastSeenAt(String lastSeenAt) {
        this.lastSeenAt = lastSeenAt;
    }
}
