package se.bratato.api.models.chat.request;

import java.util.List;

/**
 * Body of DELETE /chat/conversations: the channel names to delete.
 */
public class DeleteConversations {

    private final List<String> conversations;

    public DeleteConversations(List<String> conversations) {
        this.conversations = conversations;
    }
}
