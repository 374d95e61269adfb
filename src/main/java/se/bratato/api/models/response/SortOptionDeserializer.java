package se.bratato.api.models.response;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * Maps a sort option to and from its key; a key the app does not know reads as null.
 */
public class SortOptionDeserializer implements JsonDeserializer<SortOption>, JsonSerializer<SortOption> {

    @Override
    public SortOption deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        for (SortOption option : SortOption.values()) {
            if (option.getKey().equals(json.getAsString())) {
                return option;
            }
        }
        return null;
    }

    @Override
    public JsonElement serialize(SortOption src, Type typeOfSrc, JsonSerializationContext context) {
        return new JsonPrimitive(src.getKey());
    }
}
