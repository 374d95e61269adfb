/*
 * Defines a chat message, which compares by its server fields, and a builder for it. The status
 * field is transient, so Gson leaves it out when it reads or writes JSON. equals and hashCode skip
 * status as well. A pending message and the server's copy with the same channel, text, sender and
 * time therefore match. MessageBuilder fills one Message through chained setters and hands back
 * that same instance from build().
 */
package se.bratato.api.models.chat;

import java.util.Objects;

/**
 * One chat message. The status is the app's own (not in the API's JSON): PENDING while sending,
 * SENT once the server has it.
 */
public class Message {

    public enum RecipientStatus {
        PENDING,
        SENT
    }

    private String channel;
    private String text;
    private String senderId;
    private Long timestamp;
    private transient RecipientStatus status;

    public String getChannel() {
        return channel;
    }

    public String getText() {
        return text;
    }

    public String getSenderId() {
        return senderId;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public RecipientStatus getStatus() {
        return status;
    }

    public void setStatus(RecipientStatus status) {
        this.status = status;
    }

    /**
     * Same channel, text, sender and time; the status is not compared.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Message)) return false;
        Message that = (Message) o;
        return Objects.equals(channel, that.channel) && Objects.equals(text, that.text)
                && Objects.equals(senderId, that.senderId) && Objects.equals(timestamp, that.timestamp);
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields equals compares, so equal messages share a hash whatever
        // their status.
        return Objects.hash(channel, text, senderId, timestamp);
    }

    /**
     * Builds a new message, or a copy of one to change.
     */
    public static class MessageBuilder {

        private final Message message = new Message();

        public MessageBuilder() {
        }

        /**
         * Copies every field, status included, so the copy starts out equal to the source and can
         * then be changed through the setters.
         */
        public MessageBuilder(Message from) {
            message.channel = from.channel;
            message.text = from.text;
            message.senderId = from.senderId;
            message.timestamp = from.timestamp;
            message.status = from.status;
        }

        public MessageBuilder setChannel(String channel) {
            message.channel = channel;
            return this;
        }

        public MessageBuilder setText(String text) {
            message.text = text;
            return this;
        }

        public MessageBuilder setSenderId(String senderId) {
            message.senderId = senderId;
            return this;
        }

        public MessageBuilder setStatus(RecipientStatus status) {
            message.status = status;
            return this;
        }

        /**
         * Returns the builder's own instance, not a copy, so setter calls made on the same builder
         * afterwards change the message already built.
         */
        public Message build() {
            return message;
        }
    }
}
