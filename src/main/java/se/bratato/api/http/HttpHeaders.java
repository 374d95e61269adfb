package se.bratato.api.http;

import java.util.Map;

/**
 * Receives the headers of each response, failed ones included, before the status is checked.
 */
public interface HttpHeaders {

    void headers(Map<String, String> headers);
}
