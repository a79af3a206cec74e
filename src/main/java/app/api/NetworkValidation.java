package app.api;

import java.util.concurrent.CountDownLatch;

/** Holds HTTP work until the default network is validated; the lock is the object itself. */
public final class NetworkValidation {
    public static final class State {
        public final boolean validated;
        public final CountDownLatch latch;

        public State(boolean validated, CountDownLatch latch) {
            this.validated = validated;
            this.latch = latch;
        }
    }

    public volatile State state;

    public NetworkValidation(boolean validated) {
        this.state = new State(validated, new CountDownLatch(validated ? 0 : 1));
    }

    /** Marks the network validated and releases waiters; true only when it was not yet. */
    public synchronized boolean resume() {
        State current = state;
        if (current.validated) return false;
        state = new State(true, current.latch);
        current.latch.countDown();
        return true;
    }

    /** No network listener: waiters are released at once. */
    public synchronized void close() {
        resume();
    }
}
