package extensions

import io.reactivex.Observable
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/** Suspends until the first item (or the error) of the stream; cancelling disposes it. */
suspend fun <T : Any> Observable<T>.await(): T = suspendCancellableCoroutine { continuation ->
    val disposable = firstOrError().subscribe(
        { continuation.resume(it) },
        { continuation.resumeWithException(it) })
    continuation.invokeOnCancellation { disposable.dispose() }
}
