/*
 * Handles errors from RxJava streams: accept unwraps an ExecutionException and turns an
 * HttpException's status code into a toast, a logout, an emission on a shared 503 stream or a
 * Bugsnag report. Anything else is logged and rethrown. The throwable as first received is kept in
 * a field so the report can attach its code.
 */
package se.bratato.api.error;

import android.util.Log;

import com.bugsnag.android.Bugsnag;
import com.bugsnag.android.Callback;
import com.bugsnag.android.Report;
import com.drarato.R;

import session.SessionManager;

import java.util.concurrent.ExecutionException;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.PublishSubject;

import se.bratato.BratatoApplication;
import se.bratato.api.http.HttpException;

import localization.LocalizedText;
import toast.Toast2;

public class ErrorHandler implements Consumer<Throwable> {

	/**
	 * Static, so every handler feeds the same stream; a PublishSubject reaches only current
	 * subscribers, so a 503 arriving while none is subscribed is dropped.
	 */
	private static final PublishSubject<Integer> s503Subject = PublishSubject.create();

	/**
	 * Do not use this value for any other reason then the one locally placed in {@link this.onCode}
	 */
	public static final int UNKNOWN_ERROR = 99;

	private Throwable mThrowable;

	/**
	 * Code 0 shows the no-connection message, 401 logs out before telling the user, 503 only
	 * emits, and 426 does nothing. Any other code, e.g. 500, shows its number in a formatted
	 * message and is reported.
	 */
	protected void onCode(int code) {
		switch (code) {
			case 0:
				new Toast2(BratatoApplication.appContext).show(R.string.default_notification_no_internet_connection);
				break;
			case 401:
				SessionManager.INSTANCE.logout();
				new Toast2(BratatoApplication.appContext).show(R.string.default_notification_error_unauthorized);
				break;
			case 503:
				s503Subject.onNext(UNKNOWN_ERROR);
				break;
			case 426:
				break;
			default:
				String message = LocalizedText.format(R.string.default_notification_error_code, "code", String.valueOf(code));
				new Toast2(BratatoApplication.appContext).show(message);
				reportExceptionToBugsnag();
		}
	}

	public static Observable<Integer> getError503Observable() {
		return s503Subject;
	}

	private void reportExceptionToBugsnag() {
		// Reports only when the throwable given to accept was itself an HttpException; one wrapped
		// in an ExecutionException is shown but not reported.
		if (!(mThrowable instanceof HttpException)) {
			return;
		}
		Bugsnag.notify(mThrowable, new Callback() {
			@Override
			public void beforeNotify(Report report) {
				report.getError().getMetaData().addToTab("APP", "errorCode",
						((HttpException) mThrowable).getCode());
			}
		});
	}

	@Override
	public void accept(Throwable error) {
		mThrowable = error;
		// Unwrapped after mThrowable is stored, so only the local variable sees the cause.
		if (error instanceof ExecutionException) {
			error = error.getCause();
		}
		if (error instanceof HttpException) {
			onCode(((HttpException)error).getCode());
			return;
		}
		Log.e(ErrorHandler.class.getSimpleName(),
				"Exception with throwable: ", error);
		throw new IllegalStateException(error);
	}
}
