/*
 * Converts a category type to and from its vertical string in JSON: reading matches the string
 * against each enum constant's vertical, and writing emits that vertical.
 */
package se.bratato.api.models.response;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class CategoryTypeDeserializer implements JsonDeserializer<GetCategories.Category.Type>,
                                                 JsonSerializer<GetCategories.Category.Type> {

    @Override
    public GetCategories.Category.Type deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        // Starting from UN_KNOWN means a vertical that matches no constant yields UN_KNOWN rather
        // than null; the first matching constant in declaration order wins.
        GetCategories.Category.Type result = GetCategories.Category.Type.UN_KNOWN;
        for (GetCategories.Category.Type type : GetCategories.Category.Type.values()) {
            String vertical = json.getAsString();
            if (type.getVertical().equals(vertical)) {
                result = type;
                break;
            }
        }
        return result;
    }

    @Override
    public JsonElement serialize(GetCategories.Category.Type src, Type typeOfSrc, JsonSerializationContext context) {
        // The vertical is parsed as JSON text and returned as a primitive, the form that
        // deserialize reads back with getAsString.
        return JsonParser.parseString(src.getVertical()).getAsJsonPrimitive();
    }
}
