/*
 * Carries the id that DeepLinkSource takes from the single path segment after the chat prefix, and
 * reports itself as CHAT_WINDOW.
 */
package deeplink;

/**
 * A chat conversation, by its channel name.
 */
public class ChatWindowDeepLink implements DeepLink {

    private String conversationId;

    public ChatWindowDeepLink(String conversationId) {
        this.conversationId = conversationId;
    }

    public String getConversationId() {
        return conversationId;
    }

    @Override
    public DeepLinkType getType() {
        return DeepLinkType.CHAT_WINDOW;
    }
}
