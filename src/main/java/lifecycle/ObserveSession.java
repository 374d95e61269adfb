package lifecycle;

/**
 * The points in an activity's life at which BaseActivity.bindToLifecycle ends a stream.
 */
public final class ObserveSession {

    public enum Event {
        PAUSE,
        STOP,
        DESTROY
    }

    private ObserveSession() {
    }
}
