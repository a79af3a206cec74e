/*
 * Performs the blocking part of a replacement logout on the calling thread. It closes the history
 * fetcher's gate, running onEnd only on the first close, waits until no guarded call is active,
 * and then returns the integer result of LogoutTask.LOGOUT_TASK.
 */
package app.chat.connection;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.FunctionReferenceImpl;

public final class LogoutCodeRef extends FunctionReferenceImpl implements Function0 {
    public LogoutCodeRef(int arity, Object receiver, Class owner, String name, String signature, int flags) {
        super(arity, receiver, owner, name, signature, flags);
    }

    @Override
    public final Object invoke() {
        try {
            ImManager.HistoryFetcher historyFetcher = (ImManager.HistoryFetcher) this.receiver;
            CloseableGate gate = historyFetcher.disposeGuard;
            LogoutTask block = LogoutTask.LOGOUT_TASK;
            // Close the gate and wait until running tasks are done before logging out
            synchronized (gate.lock) {
                if (!gate.closed) {
                    gate.closed = true;
                    Function0<Unit> onClose = gate.onEnd;
                    if (onClose != null) {
                        onClose.invoke();
                    }
                }
                // The loop checks the count again after every wakeup, and wait releases the lock
                // so that running guarded calls can finish.
                while (gate.activeCount != 0) {
                    gate.lock.wait();
                }
            }
            return ((Number) block.invoke()).intValue();
        } catch (Throwable thrown) {
            // Checked throwables such as InterruptedException are rethrown unchanged without being
            // declared.
            throw sneakyThrow(thrown);
        }
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
