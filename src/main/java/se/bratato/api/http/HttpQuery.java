/*
 * Builds a URL query string by appending URL-encoded key=value pairs joined with '&', skipping
 * pairs whose value is null.
 */
package se.bratato.api.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Utility class to build query strings for HTTP requests safely and easily.
 */
public class HttpQuery {

    private final StringBuilder mBuilder = new StringBuilder();

    /**
     * Arguments are read as key, value pairs, and the ++i inside the loop consumes each value. For
     * example, ("q", "a b", "page", null) yields "q=a+b", and an odd count throws.
     */
    public HttpQuery(String... parameters) {
        if (parameters.length % 2 != 0) {
            throw new IllegalArgumentException();
        } else {
            for (int i = 0; i < parameters.length; i++) {
                add(parameters[i], parameters[++i]);
            }
        }
    }

    /**
     * A null key throws, but a null value adds nothing and returns this unchanged. The '&' is
     * written only when something precedes the pair.
     */
    public HttpQuery add(String key, String value) {
        if (key == null) {
            throw new IllegalArgumentException();
        } else if (value == null) {
            return this;
        } else {
            if (mBuilder.length() > 0) {
                mBuilder.append('&');
            }
            try {
                mBuilder.append(URLEncoder.encode(key, "UTF-8"))
                        .append('=')
                        .append(URLEncoder.encode(value, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(); // unreachable
            }
            return this;
        }
    }

    public HttpQuery add(String key, Object value) {
        // Non-null values go through String.valueOf, so 3 is added as "3".
        return (value != null ? add(key, String.valueOf(value)) : this);
    }

    @Override
    public String toString() {
        return mBuilder.toString();
    }

}
