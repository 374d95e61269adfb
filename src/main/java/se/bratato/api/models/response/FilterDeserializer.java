/*
 * Chooses the concrete Filter subclass from the JSON object's type string and lets the Gson
 * context deserialize into it; an unrecognized type yields null.
 */
package se.bratato.api.models.response;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;

public class FilterDeserializer implements JsonDeserializer<Filter> {

    @Override
    public Filter deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        JsonObject jsonObject = json.getAsJsonObject();
        // The object needs a type member: JsonObject.get returns null when it is missing, and
        // getAsString would then throw.
        String type = jsonObject.get("type").getAsString();
        switch (type) {
            case "tree":
                return context.deserialize(json, TreeFilter.class);
            case "enum":
                return context.deserialize(json, EnumFilter.class);
            case "numeric":
                return context.deserialize(json, NumericFilter.class);
            case "money":
                return context.deserialize(json, MoneyFilter.class);
            default:
                return null;
        }
    }
}
