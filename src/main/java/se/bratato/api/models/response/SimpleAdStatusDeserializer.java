package se.bratato.api.models.response;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * Class that maps the status from the API to a {@link SimpleAd.Status} object and vice versa.
 * The mapping is done by comparing the key returned by the {@link SimpleAd.Status#getKey} method
 * with the key in the API response
 */
public class SimpleAdStatusDeserializer
  implements JsonDeserializer<SimpleAd.Status>, JsonSerializer<SimpleAd.Status> {
  @Override
  public SimpleAd.Status deserialize(JsonElement json,
                                     Type typeOfT,
                                     JsonDeserializationContext context) {
    // Exact, case-sensitive match on the key. The scan walks values() in declaration order and
    // returns the first hit.
    for (SimpleAd.Status status : SimpleAd.Status.values()) {
      if (status.getKey().equals(json.getAsString())) {
        return status;
      }
    }
    // Unrecognised statuses fall back to UN_KNOWN rather than failing deserialization.
    return SimpleAd.Status.UN_KNOWN;
  }

  /**
   * Emits the same key deserialize compares against, so serialize and deserialize round-trip for
   * each constant with a unique key.
   */
  @Override
  public JsonElement serialize(SimpleAd.Status src, Type typeOfSrc,
                               JsonSerializationContext context) {
    return JsonParser.parseString(src.getKey()).getAsJsonPrimitive();
  }
}
