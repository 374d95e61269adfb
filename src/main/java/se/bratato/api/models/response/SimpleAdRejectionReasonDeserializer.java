package se.bratato.api.models.response;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * Class that maps the rejection reason status from the API to a {@link SimpleAd.Rejection.Reason} object
 * and vice versa. The mapping is done by comparing the key returned by the
 * {@link SimpleAd.Rejection.Reason#getKey} method with the key in the API response
 */
public class SimpleAdRejectionReasonDeserializer
    implements JsonDeserializer<SimpleAd.Rejection.Reason>, JsonSerializer<SimpleAd.Rejection.Reason> {

    /**
     * Matches the JSON string against each constant's key exactly, case included. The first match
     * wins, so keys must be unique.
     */
    @Override
    public SimpleAd.Rejection.Reason deserialize(JsonElement json,
                                                 Type typeOfT,
                                                 JsonDeserializationContext context) {

        for (SimpleAd.Rejection.Reason reason : SimpleAd.Rejection.Reason.values()) {
            if (reason.getKey().equals(json.getAsString())) {
                return reason;
            }
        }

        // A key with no matching constant becomes UNKNOWN instead of failing, so new server values
        // still parse.
        return SimpleAd.Rejection.Reason.UNKNOWN;
    }

    /**
     * Writes the key that deserialize matches on, so a written constant reads back as the same
     * constant.
     */
    @Override
    public JsonElement serialize(SimpleAd.Rejection.Reason src,
                                 Type typeOfSrc,
                                 JsonSerializationContext context) {

        return JsonParser.parseString(src.getKey()).getAsJsonPrimitive();
    }
}
