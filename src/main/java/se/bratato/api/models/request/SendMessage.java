/*
 * Request body for messaging a shop or sub shop. It holds the sender's name, email and phone
 * together with their text, nested one level under the wrapper.
 */
package se.bratato.api.models.request;

/**
 * Body of POST /shops/{id}/contact and /sub_shops/{id}/contact: {"message": {...}}.
 */
public class SendMessage {

    private final Message message;

    public SendMessage(Message message) {
        this.message = message;
    }

    /**
     * Holds the sender's details and their text. Its inner message field is the text itself, not
     * another wrapper.
     */
    public static class Message {

        private final String name;
        private final String message;
        private final String email;
        private final String phone;

        public Message(String name, String message, String email, String phone) {
            this.name = name;
            this.message = message;
            this.email = email;
            this.phone = phone;
        }
    }
}
