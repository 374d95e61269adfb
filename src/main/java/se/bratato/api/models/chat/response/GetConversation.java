package se.bratato.api.models.chat.response;

/**
 * Response of GET/POST /chat/conversation: the conversation, or none yet.
 */
public class GetConversation {

    private Conversation conversation;

    public Conversation getConversation() {
        return conversation;
    }
}
