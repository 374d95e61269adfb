/*
 * Converts the subscription Status enum between JSON strings and constants for Gson. Reading scans
 * every Status constant and returns the first whose getStatus() string equals the JSON string,
 * falling back to UNKNOWN. Writing emits that same getStatus() string as a JSON primitive, so both
 * directions use one mapping.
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
 * Maps a subscription status to and from its API value; an unknown value becomes UNKNOWN.
 */
public class SubscriptionStatusDeserializer implements JsonDeserializer<GetAccountSubscriptions.Subscription.Status>,
        JsonSerializer<GetAccountSubscriptions.Subscription.Status> {

    @Override
    public GetAccountSubscriptions.Subscription.Status deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        // This is a linear scan in declaration order, so if two constants carried the same string,
        // the first would win. A JSON object or array makes getAsString throw instead of yielding
        // UNKNOWN.
        for (GetAccountSubscriptions.Subscription.Status status : GetAccountSubscriptions.Subscription.Status.values()) {
            if (status.getStatus().equals(json.getAsString())) {
                return status;
            }
        }
        // A string that no constant carries ends here rather than failing the whole parse.
        return GetAccountSubscriptions.Subscription.Status.UNKNOWN;
    }

    @Override
    public JsonElement serialize(GetAccountSubscriptions.Subscription.Status src, Type typeOfSrc, JsonSerializationContext context) {
        // This writes the string deserialize matches on, so a status with a unique string reads
        // back as the same constant.
        return new JsonPrimitive(src.getStatus());
    }
}
