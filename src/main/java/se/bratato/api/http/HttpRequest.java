/*
 * Builds and runs one HTTP request over a shared OkHttp client. Constructors resolve the URL
 * against BASE_URL and copy the default HEADERS, and fluent methods add headers and choose the
 * method and body. execute then either runs the call on the current thread or starts a thread
 * whose result is posted to an HttpCallback through a Handler. Only statuses 200, 201, 202 and 204
 * succeed; others throw HttpException, and bodies are parsed by one Gson with the app's custom
 * deserializers. A static counter tracks calls in flight and notifies an idle listener at zero.
 */
package se.bratato.api.http;

import aa.ThreadCounter;

import android.os.Handler;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import se.bratato.api.models.response.AdFormField;
import se.bratato.api.models.response.AdFormFieldDeserializer;
import se.bratato.api.models.response.CategoryTypeDeserializer;
import se.bratato.api.models.response.Filter;
import se.bratato.api.models.response.FilterDeserializer;
import se.bratato.api.models.response.FormFieldValue;
import se.bratato.api.models.response.FormFieldValueDeserializer;
import se.bratato.api.models.response.GetAccountSubscriptions;
import se.bratato.api.models.response.GetCategories;
import se.bratato.api.models.response.MembershipLevelDeserializer;
import se.bratato.api.models.response.SimpleAd;
import se.bratato.api.models.response.SimpleAdRejectionReasonDeserializer;
import se.bratato.api.models.response.SimpleAdStatusDeserializer;
import se.bratato.api.models.response.SortOption;
import se.bratato.api.models.response.SortOptionDeserializer;
import se.bratato.api.models.response.SubscriptionStatusDeserializer;

public class HttpRequest {

    /**
     * Read by initialize for every relative path, so it must be set before such a request is
     * built.
     */
    public static String BASE_URL;
    /**
     * Copied into every request built from a path; a ConcurrentHashMap, so it can change while
     * initialize iterates it.
     */
    public static Map<String, String> HEADERS = new ConcurrentHashMap<String, String>();

    private static final OkHttpClient OK_HTTP;

    public interface IdleListener {
        void onIdle();
    }

    private static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json");
    private static final Gson GSON;
    /**
     * Counts calls in flight across all instances; isIdle and the idle listener read it.
     */
    private static final ThreadCounter THREAD_COUNTER;
    private static IdleListener sIdleListener;

    private final Request.Builder mBuilder = new Request.Builder();
    /**
     * Collects values of selected headers; get() then replaces them with their SHA-1 hex digest
     * for the CF-Cache-Key header.
     */
    private final StringBuilder mCacheKeyValue = new StringBuilder();
    private HttpCallback mHttpCallback;
    private HttpHeaders mHttpHeaders;
    /**
     * Set only while the OkHttp call is executing, so cancel on another thread can reach it;
     * volatile so that thread sees the current value.
     */
    private volatile Call mCall;

    static {
        // Connect, read and write timeouts are each 90 seconds.
        OK_HTTP = new OkHttpClient.Builder()
                .connectTimeout(90, TimeUnit.SECONDS)
                .readTimeout(90, TimeUnit.SECONDS)
                .writeTimeout(90, TimeUnit.SECONDS)
                .build();

        // Field names map to underscored JSON keys, e.g. adTitle to ad_title, and each listed type
        // is read by its own deserializer.
        GSON = new GsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                .registerTypeAdapter(AdFormField.class, new AdFormFieldDeserializer())
                .registerTypeAdapter(FormFieldValue.class, new FormFieldValueDeserializer())
                .registerTypeAdapter(GetCategories.Category.Type.class, new CategoryTypeDeserializer())
                .registerTypeAdapter(GetAccountSubscriptions.Subscription.Status.class, new SubscriptionStatusDeserializer())
                .registerTypeAdapter(SimpleAd.Rejection.Reason.class, new SimpleAdRejectionReasonDeserializer())
                .registerTypeAdapter(SimpleAd.Status.class, new SimpleAdStatusDeserializer())
                .registerTypeAdapter(SimpleAd.Level.class, new MembershipLevelDeserializer())
                .registerTypeAdapter(SortOption.class, new SortOptionDeserializer())
                .registerTypeAdapter(Filter.class, new FilterDeserializer())
                .create();

        THREAD_COUNTER = new ThreadCounter();
    }

    public HttpRequest(String path) {
        initialize(path);
    }

    public HttpRequest(String path, Object... args) {
        // The path is a format string: ("ads/%d", 42) gives "ads/42". The English locale keeps the
        // formatted digits ASCII.
        path = String.format(Locale.ENGLISH, path, args);
        initialize(path);
    }

    /**
     * The URL is used exactly as given, with no BASE_URL joining and no default headers.
     */
    public HttpRequest(String path, boolean isUrl) {
        initializeBuyNow(path);
    }

    private void initialize(String path) {
        // Anything starting with http is taken as a full URL. Otherwise one trailing slash of
        // BASE_URL and one leading slash of the path are removed before joining, so "base/" and
        // "/ads" give "base/ads".
        if (!path.startsWith("http") && !path.startsWith("https")) {
            path = BASE_URL.replaceAll("/$", "") + "/" + path.replaceAll("^/", "");
        }
        mBuilder.url(path);

        // Default headers go through header() so the cache-key ones are collected too.
        for (Map.Entry<String, String> header : HEADERS.entrySet()) {
            header(header.getKey(), header.getValue());
        }
    }

    private void initializeBuyNow(String path) {
        mBuilder.url(path);
    }

    /**
     * The Gson that parses responses and writes request bodies; JsonMapper shares it.
     */
    public static Gson getGson() {
        return GSON;
    }

    public static void setIdleListener(IdleListener listener) {
        sIdleListener = listener;
    }

    /**
     * True when no call is in flight in any instance.
     */
    public static boolean isIdle() {
        return THREAD_COUNTER.get() == 0;
    }

    private String parseResponse(Request request, Response response) {
        String data = "";
        try {
            data = response.body().string();
        } catch (IOException e) {
            // A failed body read becomes a 500 with empty data. The status check in finally still
            // runs, so a response that also has a non-success code throws with that code instead.
            throw new HttpException(500, data, request.method(), request.url().toString());
        } finally {
            int code = response.code();

            // Any other code, e.g. 206 or 304, is treated as an error, and its body is carried in
            // the exception.
            if (code != 200 && code != 201 && code != 202 && code != 204) {
                throw new HttpException(code, data, request.method(), request.url().toString());
            }
        }
        return data;
    }

    private HttpResponse request() {
        final Request request = mBuilder.build();
        // Counted before the call and decremented in finally, so every outcome, including a throw,
        // restores the count.
        THREAD_COUNTER.increment();
        try {
            final Response response = (mCall = HttpRequest.OK_HTTP.newCall(request)).execute();
            // Cleared once the call returns, so a later cancel finds nothing to cancel.
            mCall = null;

            // Case-insensitive, so getHeader("content-type") finds Content-Type; for a repeated
            // header only the value OkHttp's get returns, the last, is kept.
            final Map<String, String> headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);

            for (String key : response.headers().names()) {
                headers.put(key, response.headers().get(key));
            }

            if (mHttpHeaders != null) {
                // The handler gets the headers before the status check, so it sees them even when
                // the response then throws.
                mHttpHeaders.headers(headers);
            }

            final String data = parseResponse(request, response);
            return new HttpResponse() {

                @Override
                public String getHeader(String key) {
                    return headers.get(key);
                }

                @Override
                public Map<String, String> getHeaders() {
                    return headers;
                }

                @Override
                public int getStatusCode() {
                    return response.code();
                }

                @Override
                public <T> T getModel(Class<T> type) {
                    try {
                        // Parses the kept body text again on every call. JSON that does not fit
                        // the type throws HttpRequestException carrying the body and the type
                        // name.
                        return GSON.fromJson(data, type);
                    } catch (JsonSyntaxException e1) {
                        throw new HttpRequestException(data, type);
                    }
                }

            };
        } catch (IOException e) {
            // Network failures, including a call cancelled through cancel(), surface as
            // HttpIOException with the method and URL.
            throw new HttpException.HttpIOException(e, request.method(), request.url().toString());
        } finally {
            THREAD_COUNTER.decrement();
            // Runs on the thread that made the call, which in callback mode is the background
            // thread.
            if (THREAD_COUNTER.get() == 0 && sIdleListener != null) {
                sIdleListener.onIdle();
            }
        }
    }

    /**
     * addHeader keeps earlier values, so repeating a key sends it twice. Values of the listed
     * headers are appended to the cache key in call order, without separators.
     */
    public HttpRequest header(String key, String value) {
        mBuilder.addHeader(key, value);

        switch (key) {
            case "Application-Version":
            case "Memberships-Version":
            case "Categories-Version":
            case "Locations-Version":
            case "Application-Name":
            case "Accept-Language":
                mCacheKeyValue.append(value);
                break;
        }

        return this;
    }

    public HttpRequest headerHandler(HttpHeaders headers) {
        mHttpHeaders = headers;
        return this;
    }

    public HttpRequest callback(HttpCallback httpCallback) {
        mHttpCallback = httpCallback;
        return this;
    }

    public void cancel() {
        final Call call = mCall;
        if (call != null && !call.isCanceled()) {
            // The cancel runs on its own thread, on the call read once here, because the request
            // may finish and clear mCall in between.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    call.cancel();
                }
            }).start();
        }
    }

    public HttpRequest delete() {
        mBuilder.delete();
        return this;
    }

    /**
     * Call this after every header call, since only values collected so far are hashed and later
     * headers do not change the key. If SHA-1 is unavailable, no CF-Cache-Key is added.
     */
    public HttpRequest get() {
        mBuilder.get();
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            digest.update(mCacheKeyValue.toString().getBytes());
            byte[] hash = digest.digest();
            mCacheKeyValue.setLength(0);
            for (byte hashByte : hash) {
                // Adding 0x100 forces three hex digits, and dropping the first leaves a
                // zero-padded pair: byte 0x0a becomes 0x10a, then "0a".
                mCacheKeyValue.append(Integer.toString((hashByte & 0xff) + 0x100, 16).substring(1));
            }
            mBuilder.addHeader("CF-Cache-Key", mCacheKeyValue.toString());
        } catch (NoSuchAlgorithmException e) {
        }
        return this;
    }

    public HttpRequest post() {
        // OkHttp requires a body for POST and PUT, so an empty one with no media type is sent.
        mBuilder.post(RequestBody.create(null, new byte[0]));
        return this;
    }

    public HttpRequest post(Object body) {
        // Serialized with the shared Gson, so field names are underscored the same way as in
        // responses.
        mBuilder.post(RequestBody.create(MEDIA_TYPE_JSON, GSON.toJson(body).getBytes()));
        return this;
    }

    public HttpRequest post(HttpFileBody body) {
        mBuilder.post(body.requestBody);
        return this;
    }

    public HttpRequest put() {
        mBuilder.put(RequestBody.create(null, new byte[0]));
        return this;
    }

    public HttpRequest put(Object body) {
        mBuilder.put(RequestBody.create(MEDIA_TYPE_JSON, GSON.toJson(body).getBytes()));
        return this;
    }

    public HttpRequest delete(Object body) {
        // Uses the same JSON encoding as post and put, attached to a DELETE through method().
        mBuilder.method("DELETE", RequestBody.create(MEDIA_TYPE_JSON, GSON.toJson(body).getBytes()));
        return this;
    }

    public HttpResponse execute() {
        if (mHttpCallback != null) {
            // This count, added to the one inside request(), keeps the total above zero until the
            // result has been posted. The idle listener can still fire before the posted callback
            // runs.
            THREAD_COUNTER.increment();
            // Created on the calling thread, which must have a Looper; both callbacks run on that
            // thread.
            final Handler handler = new Handler();
            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        final HttpResponse response = request();
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                // onCompleted follows onSuccess here and onError below, so it runs
                                // once per request.
                                mHttpCallback.onSuccess(response);
                                mHttpCallback.onCompleted();
                            }

                        });
                    } catch (final HttpException exception) {
                        // Only HttpException is passed to onError; other exceptions propagate out
                        // of the background thread.
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                mHttpCallback.onError(exception);
                                mHttpCallback.onCompleted();
                            }

                        });
                    } finally {
                        THREAD_COUNTER.decrement();
                        if (THREAD_COUNTER.get() == 0 && sIdleListener != null) {
                            sIdleListener.onIdle();
                        }
                    }
                }

            }).start();
            // In callback mode nothing is returned; results arrive only through the callback.
            return null;
        } else {
            return request();
        }
    }

    private class HttpRequestException extends RuntimeException {

        HttpRequestException(String data, Class<?> type) {
            // The message holds the raw body and the canonical name of the target type.
            super(String.format("Could not parse:\n%s\nas %s", data, type.getCanonicalName()));
        }
    }

}
