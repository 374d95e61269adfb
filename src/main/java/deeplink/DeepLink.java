package deeplink;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.annotations.JsonAdapter;

import java.lang.reflect.Type;

/**
 * Where a link from outside the app leads, with what the target screen needs. As JSON it carries
 * its type, so it reads back as the same subclass.
 */
@JsonAdapter(DeepLink.Adapter.class)
public interface DeepLink {

    /**
     * Null for a link that leads nowhere in particular.
     */
    DeepLinkType getType();

    /**
     * Writes the subclass's fields plus "type"; reads by "type", and an unknown type reads as
     * null.
     */
    final class Adapter implements JsonSerializer<DeepLink>, JsonDeserializer<DeepLink> {

        @Override
        public JsonElement serialize(DeepLink src, Type typeOfSrc, JsonSerializationContext context) {
            JsonObject json = context.serialize(src, src.getClass()).getAsJsonObject();
            json.add("type", context.serialize(src.getType()));
            return json;
        }

        @Override
        public DeepLink deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            DeepLinkType type = context.deserialize(json.getAsJsonObject().get("type"), DeepLinkType.class);
            return type == null ? null : context.deserialize(json, type.getModel());
        }
    }
}
