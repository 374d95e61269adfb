package se.bratato.json;

import android.os.Bundle;

import java.lang.reflect.Type;

import se.bratato.api.http.HttpRequest;

/**
 * Models to and from JSON (for intent extras and saved state), with the same Gson as the API, so
 * a model reads back exactly as the server's JSON did.
 */
public final class JsonMapper {

    private static final String BUNDLE_KEY = "json";

    private JsonMapper() {
    }

    public static String toJson(Object object) {
        return HttpRequest.getGson().toJson(object);
    }

    public static String toJson(Object object, Type type) {
        return HttpRequest.getGson().toJson(object, type);
    }

    public static <T> T fromJson(String json, Class<T> type) {
        return HttpRequest.getGson().fromJson(json, type);
    }

    public static Bundle toBundle(Object object) {
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_KEY, toJson(object));
        return bundle;
    }

    /**
     * Null when the bundle is missing.
     */
    public static <T> T fromBundle(Bundle bundle, Class<T> type) {
        return bundle == null ? null : fromJson(bundle.getString(BUNDLE_KEY), type);
    }
}
