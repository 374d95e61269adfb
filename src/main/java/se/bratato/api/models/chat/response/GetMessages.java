package se.bratato.api.models.chat.response;

import java.util.List;

import se.bratato.api.models.chat.Message;

/**
 * Response of GET /chat/messages: one page of messages and the key of the next older page (none
 * at the start of the history).
 */
public class GetMessages {

    private List<Message> messages;
    private LastEvaluatedKey lastEvaluatedKey;

    public List<Message> getMessages() {
        return messages;
    }

    public LastEvaluatedKey getLastEvaluatedKey() {
        return lastEvaluatedKey;
    }

    public static class LastEvaluatedKey {

        /**
         * Milliseconds, as a decimal string.
         */
        private String timestamp;

        public String getTimestamp() {
            return timestamp;
        }
    }
}
