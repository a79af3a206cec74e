package app.api;

/** Cancel handle for one bridge request; the lock is the object itself. */
public final class HttpCall {
    public boolean cancelled;
    public okhttp3.Call call;

    public synchronized void attach(okhttp3.Call call) {
        this.call = call;
        if (cancelled) call.cancel();
    }

    public synchronized void cancel() {
        cancelled = true;
        if (call != null) call.cancel();
        call = null;
    }
}
