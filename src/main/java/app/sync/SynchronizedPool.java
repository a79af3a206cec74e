package app.sync;

import androidx.core.util.Pools.SimplePool;

/**
 * Serializes acquire and release on one public lock, so outside code can hold lock to group
 * several calls.
 */
public final class SynchronizedPool<T> extends SimplePool {

    public final Object lock = new Object();

    public SynchronizedPool() {
        super(12);
    }

    @Override
    public final T acquire() {
        T item;
        Object monitor = this.lock;
        synchronized (monitor) {
            item = (T) super.acquire();
        }
        return item;
    }

    @Override
    public final boolean release(Object item) {
        boolean released;
        Object monitor = this.lock;
        synchronized (monitor) {
            released = super.release(item);
        }
        return released;
    }
}
