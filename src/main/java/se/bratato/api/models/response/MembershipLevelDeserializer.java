/*
 * Converts membership levels between JSON and SimpleAd.Level through each level's key, acting as a
 * Gson deserializer and serializer in one class.
 */
package se.bratato.api.models.response;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * Maps a membership level to and from its key ("free", "plus", "premium"); an unknown key reads
 * as FREE.
 */
public class MembershipLevelDeserializer implements JsonDeserializer<SimpleAd.Level>, JsonSerializer<SimpleAd.Level> {

    @Override
    public SimpleAd.Level deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        // Scans the levels in declaration order and returns the first whose key equals the JSON
        // string.
        for (SimpleAd.Level level : SimpleAd.Level.values()) {
            if (level.getKey().equals(json.getAsString())) {
                return level;
            }
        }
        // Any key no level matches falls back to FREE instead of failing.
        return SimpleAd.Level.FREE;
    }

    @Override
    public JsonElement serialize(SimpleAd.Level src, Type typeOfSrc, JsonSerializationContext context) {
        // Writes the level's key as a JSON string, the reverse of the lookup above; a FREE read
        // from an unknown key writes back FREE's own key.
        return new JsonPrimitive(src.getKey());
    }
}
