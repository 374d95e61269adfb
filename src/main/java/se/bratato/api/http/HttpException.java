package se.bratato.api.http;

import java.io.IOException;

/**
 * A request that did not succeed: the status code (0 when no response came), the response body,
 * and the method and URL that were sent.
 */
public class HttpException extends RuntimeException {

    private final int code;

    public HttpException(int code, String data, String method, String url) {
        this(code, data, method, url, null);
    }

    private HttpException(int code, String data, String method, String url, Throwable cause) {
        super(method + " " + url + " -> " + code + (data == null || data.isEmpty() ? "" : ": " + data), cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * No response at all (no connection, timeout, cancelled): code 0.
     */
    public static class HttpIOException extends HttpException {

        public HttpIOException(IOException cause, String method, String url) {
            super(0, "", method, url, cause);
        }
    }
}
