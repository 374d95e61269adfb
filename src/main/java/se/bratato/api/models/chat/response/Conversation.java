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
    private String sellerName;
    private String buyerName;
    /**
     * Set by the server: one side blocked the other, the other side deleted the conversation, or
     * the user's account is suspended. Each keeps new messages out.
     */
    private Boolean blocked;
    private Boolean deleted;
    private Boolean userSuspended;

    public String getChannelName() {
        return channelName;
    }

    public String getSellerName() {
        return sellerName;
    }

    public String getBuyerName() {
        return buyerName;
    }

    public boolean isBlocked() {
        return blocked != null && blocked;
    }

    public boolean isDeleted() {
        return deleted != null && deleted;
    }

    public boolean isUserSuspended() {
        return userSuspended != null && userSuspended;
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
