package se.bratato.api.http;

import java.util.Map;

/**
 * One finished request: its status, its headers (looked up case-insensitively) and its body,
 * parsed on demand.
 */
public interface HttpResponse {

    String getHeader(String key);

    Map<String, String> getHeaders();

    int getStatusCode();

    /**
     * Parses the body as the given model with the request's Gson.
     */
    <T> T getModel(Class<T> type);
}
