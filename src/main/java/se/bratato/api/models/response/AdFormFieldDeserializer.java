/*
 * Turns each form field's JSON object into the AdFormField subclass named by its "type" string. It
 * hands the same object back to the Gson context with the chosen class, so the nested data binds
 * to that subclass's fields.
 */
package se.bratato.api.models.response;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

/**
 * Picks the AdFormField subclass by the field's "type"; fields with a single typed-in value
 * (TEXT, TITLE, INTEGER, ...) are AdFormFieldText.
 */
public class AdFormFieldDeserializer implements JsonDeserializer<AdFormField> {

    @Override
    public AdFormField deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        // A non-object element makes getAsJsonObject throw, and a missing "type" makes get return
        // null so getAsString fails. Matching is exact and case-sensitive, so "enum" falls to
        // default.
        switch (json.getAsJsonObject().get("type").getAsString()) {
            case "TREE":
                return context.deserialize(json, AdFormFieldTree.class);
            case "MULTI":
                return context.deserialize(json, AdFormFieldMulti.class);
            case "ENUM":
                return context.deserialize(json, AdFormFieldEnum.class);
            case "MONEY":
                return context.deserialize(json, AdFormFieldMoney.class);
            case "MONEY_RANGE":
                return context.deserialize(json, AdFormFieldMoneyRange.class);
            case "MEASUREMENT":
                return context.deserialize(json, AdFormFieldMeasurement.class);
            case "CONTACT_INFO_V2":
                return context.deserialize(json, AdFormFieldContactInfoV2.class);
            // Any other type, including unknown ones, binds as AdFormFieldText and reads only a
            // single data value.
            default:
                return context.deserialize(json, AdFormFieldText.class);
        }
    }
}
