package se.bratato.api.models.chat.response;

/**
 * A chat conversation about an ad, known by its channel name ("<prefix>-<seller>-<buyer>-<ad>").
 */
public class Conversation {

    private String channelName;
    private Metadata metadata;
    /**
     * When the user last deleted the conversation, in milliseconds; earlier messages stay hidden.
     */
    private Long lastDeletedAt;

    public String getChannelName() {
        return channelName;
    }

    public Metadata getMetadata() {
        return metadata;
    }

    /**
     * 0 when never deleted.
     */
    public long getLastDeletedAtInMillis() {
        return lastDeletedAt == null ? 0 : lastDeletedAt;
    }

    /**
     * The ad the conversation is about, as it was when the conversation started.
     */
    public static class Metadata {

        private String adId;
        private String adTitle;
        private String adCategoryId;
        private String adLocationId;
        private String adImageId;
        private String adImageBaseUrl;

        public String getAdId() {
            return adId;
        }

        public String getAdTitle() {
            return adTitle;
        }

        public String getAdCategoryId() {
            return adCategoryId;
        }

        public String getAdLocationId() {
            return adLocationId;
        }

        public String getAdImageId() {
            return adImageId;
        }

        public String getAdImageBaseUrl() {
            return adImageBaseUrl;
        }
    }
}
