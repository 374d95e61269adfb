package se.bratato.api.rx;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.FutureTask;

import se.bratato.api.http.HttpRequest;
import se.bratato.api.http.HttpResponse;

/**
 * Runs the request that request() builds, once per subscription, on an I/O thread and delivers
 * the result on the main thread. A failure arrives as an ExecutionException whose cause is the
 * HttpException (ErrorHandler and ApiWrapper.hasAccount unwrap it).
 */
public abstract class RxRequest {

    protected abstract HttpRequest request();

    public Observable<HttpResponse> asObservable() {
        return call().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The body parsed as the given model (on the I/O thread).
     */
    public <T> Observable<T> asObservable(final Class<T> type) {
        return call().map(response -> response.getModel(type))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    private Observable<HttpResponse> call() {
        return Observable.defer(() -> {
            FutureTask<HttpResponse> task = new FutureTask<>(() -> request().execute());
            task.run();
            return Observable.fromFuture(task);
        });
    }
}
