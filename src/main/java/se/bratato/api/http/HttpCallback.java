package se.bratato.api.http;

/**
 * Result of a background request, delivered on the thread that started it.
 */
public interface HttpCallback {

    void onSuccess(HttpResponse response);

    void onError(HttpException exception);

    /**
     * Called last, after onSuccess or onError.
     */
    void onCompleted();
}
