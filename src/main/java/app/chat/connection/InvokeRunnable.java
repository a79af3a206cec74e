/*
 * Adapts a Kotlin Function0 so it can run wherever a Runnable is needed. The kind field picks a
 * switch branch, but every branch does the same thing: it throws if action is null, then invokes
 * it.
 */
package app.chat.connection;

public final class InvokeRunnable implements Runnable {
    public final int kind;
    public final kotlin.jvm.functions.Function0 action;

    public InvokeRunnable(kotlin.jvm.functions.Function0 action, int kind) {
        this.kind = kind;
        this.action = action;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int kind = this.kind;
        kotlin.jvm.functions.Function0 action = this.action;
        switch (kind) {
            case 0:
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(action, "$tmp0");
                action.invoke();
                return;
            case 1:
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(action, "$tmp0");
                action.invoke();
                return;
            default:
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(action, "$tmp0");
                action.invoke();
                return;
        }
    }
}
