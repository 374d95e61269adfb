package aa;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Thread-safe count of the requests in flight.
 */
public class ThreadCounter {

    private final AtomicInteger count = new AtomicInteger();

    /**
     * One request finished.
     */
    public void a() {
        count.decrementAndGet();
    }

    /**
     * One request started.
     */
    public void b() {
        count.incrementAndGet();
    }

    /**
     * Requests in flight.
     */
    public int c() {
        return count.get();
    }
}
