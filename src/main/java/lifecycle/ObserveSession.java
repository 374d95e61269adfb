package lifecycle;

import io.reactivex.Observable;

/**
 * Binds a stream to a screen's lifecycle: the screen reports its lifecycle events, and a stream
 * bound until an event stops (completes) at the first such event, so nothing reaches a screen
 * that is paused, stopped or gone.
 */
public final class ObserveSession {

    public enum Event {
        CREATE, START, RESUME, PAUSE, STOP, DESTROY
    }

    private ObserveSession() {
    }

    /** source until lifecycle emits event. */
    public static <T> Observable<T> until(Observable<Event> lifecycle, final Event event, Observable<T> source) {
        return source.takeUntil(lifecycle.filter(e -> e == event));
    }
}
