package app.chat.connection;

/**
 * Runs the wrapped action. Every kind, including unknown values, behaves identically, so kind does
 * not change what run does.
 */
public final class InvokeRunnable implements Runnable {
    public final int kind;
    public final n4.Function0 action;

    public InvokeRunnable(n4.Function0 action, int kind) {
        this.kind = kind;
        this.action = action;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int kind = this.kind;
        n4.Function0 action = this.action;
        switch (kind) {
            case 0:
                o4.Intrinsics.checkNotNullParameter(action, "$tmp0");
                action.invoke();
                return;
            case 1:
                o4.Intrinsics.checkNotNullParameter(action, "$tmp0");
                action.invoke();
                return;
            default:
                o4.Intrinsics.checkNotNullParameter(action, "$tmp0");
                action.invoke();
                return;
        }
    }
}
