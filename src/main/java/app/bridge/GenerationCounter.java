/*
 * Wraps one AtomicLong starting at zero so that several threads can share and update it.
 */
package app.bridge;

import java.util.concurrent.atomic.AtomicLong;

public final class GenerationCounter {
    public final AtomicLong counter = new AtomicLong(0);
}
