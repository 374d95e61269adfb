package se.bratato.api.models.chat.response;

import java.util.List;

/**
 * Response of GET /chat/conversations: the user's conversations, newest first.
 */
public class GetConversations {

    private List<Conversation> conversations;

    public List<Conversation> getConversations() {
        return conversations;
    }
}
