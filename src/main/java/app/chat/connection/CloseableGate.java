/*
 * Runs a task under a shared lock unless the gate is closed. It counts the callers inside
 * runGuarded so that anything waiting on lock is woken when that count drops to zero.
 */
package app.chat.connection;

/* 关闭后不再执行任务；activeCount 记录正在执行的任务数，归零时唤醒等待者 */
public final class CloseableGate {
    public boolean closed;
    public int activeCount;
    public final kotlin.jvm.functions.Function0<kotlin.Unit> onStart = null;
    public final kotlin.jvm.functions.Function0<kotlin.Unit> onEnd = null;
    public final Object lock = new Object();

    public CloseableGate(int i) {}

    public final <T> T runGuarded(kotlin.jvm.functions.Function0<? extends T> dispatching) {
        Object result;
        synchronized (lock) {
            result = null;
            if (this.closed) {
                return null;
            }
            ++this.activeCount;
        }
        try {
            kotlin.jvm.functions.Function0<kotlin.Unit> onStart = this.onStart;
            if (onStart != null) {
                onStart.invoke();
            }

            // closed is checked again because it may have changed while onStart ran outside the
            // lock.
            synchronized (lock) {
                if (!this.closed) {
                    result = dispatching.invoke();
                }
            }
        } finally {
            // The decrement sits in finally, so an exception from onStart or from the task still
            // balances activeCount and wakes waiters.
            synchronized (lock) {
                if (--this.activeCount == 0) {
                    lock.notifyAll();
                }
            }
        }
        return (T) result;
    }
}
