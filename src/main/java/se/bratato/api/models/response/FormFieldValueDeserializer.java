/*
 * Chooses one of sixteen FormFieldValue subclasses from the JSON object's type string and has the
 * Gson context deserialize the same element into it. A type string outside the listed cases
 * produces null rather than an exception.
 */
package se.bratato.api.models.response;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

public class FormFieldValueDeserializer implements JsonDeserializer<FormFieldValue> {

    @Override
    public FormFieldValue deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        // getAsJsonObject throws unless the element is an object, and a missing type member leaves
        // get returning null before getAsString is called.
        String fieldType = json.getAsJsonObject().get("type").getAsString();
        // The string switch matches whole values by equals and is case-sensitive, so contact_info
        // and contact_info_v2 reach different classes and a value such as Money falls to default.
        switch (fieldType) {
        case "title":
            return context.deserialize(json, FormFieldTitleValue.class);
        case "description":
            return context.deserialize(json, FormFieldDescriptionValue.class);
        case "size":
            return context.deserialize(json, FormFieldSizeValue.class);
        case "multi":
            return context.deserialize(json, FormFieldMultiValue.class);
        case "enum":
            return context.deserialize(json, FormFieldEnumValue.class);
        case "text":
            return context.deserialize(json, FormFieldTextValue.class);
        case "year":
            return context.deserialize(json, FormFieldYearValue.class);
        case "url":
            return context.deserialize(json, FormFieldUrlValue.class);
        case "integer":
            return context.deserialize(json, FormFieldIntegerValue.class);
        case "money":
            return context.deserialize(json, FormFieldMoneyValue.class);
        case "money_range":
            return context.deserialize(json, FormFieldMoneyRangeValue.class);
        case "contact_info":
            return context.deserialize(json, FormFieldContactInfoValue.class);
        case "measurement":
            return context.deserialize(json, FormFieldMeasurementValue.class);
        case "location":
            return context.deserialize(json, FormFieldLocationValue.class);
        case "date":
            return context.deserialize(json, FormFieldDateValue.class);
        case "contact_info_v2":
            // Passing the concrete class rather than FormFieldValue keeps the context from coming
            // back to this deserializer, provided it is registered for FormFieldValue only.
            return context.deserialize(json, FormFieldContactInfoV2Value.class);
        default:
            return null;
        }
    }

}
