package app.sync;

import androidx.core.util.Pools.SimplePool;

/**
 * Serializes a and c on one public lock, so outside code can hold lock to group several calls.
 */
public final class SynchronizedPool<T> extends androidx.core.util.Pools.SimplePool {

    public final Object lock = new Object();

    public SynchronizedPool() {
        super(12, 1);
    }

    @Override
    public final T a() {
        T item;
        Object monitor = this.lock;
        synchronized (monitor) {
            item = (T) super.a();
        }
        return item;
    }

    @Override
    public final boolean c(T item) {
        boolean released;
        Object monitor = this.lock;
        synchronized (monitor) {
            released = super.c(item);
        }
        return released;
    }
}
