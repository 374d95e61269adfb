// Part of the API server stand-in (see ApiServer): chat conversations between a buyer and the
// seller of an ad, and their messages (seeded from chat.json). There is no live connection: the app
// sends with POST /chat/messages and polls GET /chat/messages. A conversation is blocked when either
// side blocked the other (sending answers 403) and deleted when its ad was (412).
package apistub;

import static apistub.ApiServer.*;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Chat {

    private final ApiServer api;
    /** Conversations by channel name: {"channel_name", "metadata", "seller_id", "buyer_id"}. */
    private final Map<String, JsonObject> conversations = new LinkedHashMap<>();
    /** Messages by channel, oldest first. */
    final Map<String, List<JsonObject>> messages = new HashMap<>();
    /** When each participant deleted each conversation (ms), and what it saw last. */
    private final Map<String, Map<String, Long>> deletedAt = new HashMap<>();
    private final Map<String, Map<String, String>> seenAt = new HashMap<>();
    /** "blocker>blocked" account id pairs. */
    private final Set<String> blocks = new HashSet<>();
    final Map<String, String> pushTokens = new HashMap<>();
    private long lastTimestamp;

    Chat(ApiServer api) {
        this.api = api;
        for (JsonElement element : seedJson("chat.json").getAsJsonArray("conversations")) {
            JsonObject seed = element.getAsJsonObject();
            JsonObject conversation = open(api.ads.get(str(seed, "ad_id")), str(seed, "buyer_id"));
            List<JsonObject> sent = seed.getAsJsonArray("messages").asList().stream().map(JsonElement::getAsJsonObject).toList();
            sent.forEach(message -> send(conversation, str(message, "sender_id"), str(message, "text")));
        }

        api.signedIn("POST", "/chat/auth", (exchange, path, account) -> ok(obj("token", "chat-" + str(account, "id"))));
        api.signedIn("PUT", "/chat/push_token", (exchange, path, account) -> {
            pushTokens.put(str(account, "id"), str(body(exchange), "token"));
            return noContent();
        });
        api.signedIn("GET", "/chat/conversations", (exchange, path, account) -> ok(obj("conversations", list(account))));
        api.signedIn("DELETE", "/chat/conversations", (exchange, path, account) -> {
            for (String channel : strings(body(exchange), "conversations")) {
                if (isParticipant(conversations.get(channel), account)) {
                    deletedAt.computeIfAbsent(channel, c -> new HashMap<>()).put(str(account, "id"), clock());
                }
            }
            return noContent();
        });
        api.signedIn("POST", "/chat/users/block", (exchange, path, account) -> {
            strings(body(exchange), "users").forEach(user -> blocks.add(str(account, "id") + ">" + user));
            return noContent();
        });
        api.signedIn("GET", "/chat/conversation", (exchange, path, account) -> {
            Map<String, String> query = params(exchange);
            JsonObject found = null;
            for (JsonObject conversation : conversations.values()) {
                boolean asked = query.containsKey("ad_id") ? query.get("ad_id").equals(str(conversation, "metadata.ad_id"))
                        && str(account, "id").equals(str(conversation, "buyer_id"))
                        : str(conversation, "channel_name").equals(query.get("conversation"));
                found = asked && isParticipant(conversation, account) ? served(conversation, account) : found;
            }
            // None yet about an ad is an empty answer; an unknown or foreign channel is not found.
            if (found == null && !query.containsKey("ad_id")) {
                return error(404, "not_found");
            }
            return ok(obj("conversation", found == null ? json(null) : found));
        });
        api.signedIn("POST", "/chat/conversation", (exchange, path, account) -> {
            JsonObject ad = api.ads.visible(str(body(exchange), "ad_id"), null);
            if (ad == null || AdStore.isOwner(ad, account)) {
                return ad == null ? error(404, "not_found") : error(422, "own_ad");
            }
            return created(obj("conversation", served(open(ad, str(account, "id")), account)));
        });
        api.signedIn("PUT", "/chat/conversation", (exchange, path, account) -> {
            JsonObject update = body(exchange);
            if (!isParticipant(conversations.get(str(update, "channel")), account)) {
                return error(404, "not_found");
            }
            seenAt.computeIfAbsent(str(update, "channel"), c -> new HashMap<>()).put(str(account, "id"), str(update, "last_seen_at"));
            return noContent();
        });
        api.signedIn("POST", "/chat/messages", (exchange, path, account) -> post(exchange, account));
        api.signedIn("GET", "/chat/messages", (exchange, path, account) -> page(params(exchange), account));
    }

    private long clock() {
        lastTimestamp = Math.max(lastTimestamp + 1, System.currentTimeMillis());
        return lastTimestamp;
    }

    /** The conversation of the buyer about the ad, opened now if there is none. */
    private JsonObject open(JsonObject ad, String buyerId) {
        String channel = "c-" + str(ad, "account.id") + "-" + buyerId + "-" + str(ad, "id");
        return conversations.computeIfAbsent(channel, c -> obj("channel_name", c,
                "metadata", obj("ad_id", str(ad, "id"), "ad_title", str(ad, "title"),
                        "ad_category_id", str(ad, "category.id"), "ad_location_id", str(ad, "location.id"),
                        "ad_image_id", str(ad, "images.ids.0"), "ad_image_base_url", str(ad, "images.base_uri")),
                "seller_id", str(ad, "account.id"), "buyer_id", buyerId));
    }

    private static boolean isParticipant(JsonObject conversation, JsonObject account) {
        return conversation != null && (str(account, "id").equals(str(conversation, "seller_id"))
                || str(account, "id").equals(str(conversation, "buyer_id")));
    }

    private boolean blocked(JsonObject conversation) {
        String seller = str(conversation, "seller_id");
        String buyer = str(conversation, "buyer_id");
        return blocks.contains(seller + ">" + buyer) || blocks.contains(buyer + ">" + seller);
    }

    private boolean adDeleted(JsonObject conversation) {
        return api.ads.deleted.containsKey(str(conversation, "metadata.ad_id"));
    }

    /** The conversation as the account sees it. */
    private JsonObject served(JsonObject conversation, JsonObject account) {
        String channel = str(conversation, "channel_name");
        return obj("channel_name", channel, "metadata", conversation.get("metadata"),
                "last_deleted_at", deletedAt.getOrDefault(channel, new HashMap<>()).get(str(account, "id")),
                "seller_name", str(api.accounts.accounts.get(str(conversation, "seller_id")), "profile.name"),
                "buyer_name", str(api.accounts.accounts.get(str(conversation, "buyer_id")), "profile.name"),
                "blocked", blocked(conversation), "deleted", adDeleted(conversation), "user_suspended", false);
    }

    private long lastMessageAt(String channel) {
        List<JsonObject> sent = messages.getOrDefault(channel, new ArrayList<>());
        return sent.isEmpty() ? 0 : sent.get(sent.size() - 1).get("timestamp").getAsLong();
    }

    /** The account's conversations, the latest message first; one it deleted shows again once a newer message came. */
    private List<JsonObject> list(JsonObject account) {
        List<JsonObject> own = new ArrayList<>();
        for (JsonObject conversation : conversations.values()) {
            String channel = str(conversation, "channel_name");
            Long deleted = deletedAt.getOrDefault(channel, new HashMap<>()).get(str(account, "id"));
            if (isParticipant(conversation, account) && (deleted == null || lastMessageAt(channel) > deleted)) {
                own.add(conversation);
            }
        }
        own.sort(Comparator.comparingLong((JsonObject c) -> lastMessageAt(str(c, "channel_name"))).reversed());
        List<JsonObject> served = new ArrayList<>();
        own.forEach(conversation -> served.add(served(conversation, account)));
        return served;
    }

    private JsonObject send(JsonObject conversation, String senderId, String text) {
        String channel = str(conversation, "channel_name");
        JsonObject message = obj("channel", channel, "text", text, "sender_id", senderId, "timestamp", clock());
        messages.computeIfAbsent(channel, c -> new ArrayList<>()).add(message);
        return message;
    }

    private Answer post(HttpExchange exchange, JsonObject account) throws IOException {
        JsonObject message = body(exchange);
        JsonObject conversation = conversations.get(str(message, "channel"));
        if (!isParticipant(conversation, account)) {
            return error(404, "not_found");
        }
        if (blocked(conversation) || adDeleted(conversation)) {
            return blocked(conversation) ? error(403, "blocked") : error(412, "ad_deleted");
        }
        if (blank(str(message, "text"))) {
            return error(422, "no_text");
        }
        return created(send(conversation, str(account, "id"), str(message, "text")));
    }

    /**
     * GET /chat/messages: the newest messages (up to limit) older than last_message_at and newer than
     * last_deleted_at, oldest first; last_evaluated_key names the oldest one when older ones remain.
     */
    private Answer page(Map<String, String> query, JsonObject account) {
        if (!isParticipant(conversations.get(query.get("conversation_name")), account)) {
            return error(404, "not_found");
        }
        int limit = Integer.parseInt(query.getOrDefault("limit", "50"));
        long before = Long.parseLong(query.getOrDefault("last_message_at", "" + Long.MAX_VALUE));
        long after = Long.parseLong(query.getOrDefault("last_deleted_at", "0"));
        List<JsonObject> range = new ArrayList<>();
        for (JsonObject message : messages.getOrDefault(query.get("conversation_name"), new ArrayList<>())) {
            long time = message.get("timestamp").getAsLong();
            if (time < before && time > after) {
                range.add(message);
            }
        }
        List<JsonObject> page = range.subList(Math.max(0, range.size() - limit), range.size());
        boolean older = range.size() > page.size();
        return ok(obj("messages", page, "last_evaluated_key",
                older ? obj("timestamp", str(page.get(0), "timestamp")) : json(null)));
    }

    /** Conversations buyers opened about the seller's ads. */
    int conversationsWithSeller(String sellerId) {
        int count = 0;
        for (JsonObject conversation : conversations.values()) {
            count += sellerId.equals(str(conversation, "seller_id")) ? 1 : 0;
        }
        return count;
    }
}
