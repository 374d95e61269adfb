package se.bratato.api.models.chat.request;

/**
 * Body of POST /chat/conversation: starts a conversation about an ad.
 */
public class Conversation {

    private final String adId;

    public Conversation(String adId) {
        this.adId = adId;
    }
}
