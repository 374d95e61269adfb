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
    public void decrement() {
        count.decrementAndGet();
    }

    /**
     * One request started.
     */
    public void increment() {
        count.incrementAndGet();
    }

    /**
     * Requests in flight.
     */
    public int get() {
        return count.get();
    }
}
