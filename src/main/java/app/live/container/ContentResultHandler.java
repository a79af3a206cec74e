/*
 * Turns a single boolean result into one of two callbacks, and only the first result counts. The
 * done and cancelled flags are Ref.BooleanRef holders supplied by the creator, so code sharing the
 * same refs sees the outcome. That code can also pre-set done to stop both callbacks from running.
 */
package app.live.container;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref;

public final class ContentResultHandler extends Lambda implements Function1 {
    public final Ref.BooleanRef $cancelled;
    public final Ref.BooleanRef $done;
    public final Function0<Unit> $onFalse;
    public final Function0<Unit> $onTrue;

    public ContentResultHandler(Ref.BooleanRef done, Function0<Unit> onTrue, Ref.BooleanRef cancelled, Function0<Unit> onFalse) {
        super(1);
        this.$done = done;
        this.$onTrue = onTrue;
        this.$cancelled = cancelled;
        this.$onFalse = onFalse;
    }

    @Override
    public Object invoke(Object succeeded) {
        // The cast throws on a null or non-Boolean argument before any flag is touched.
        invoke(((Boolean) succeeded).booleanValue());
        return Unit.INSTANCE;
    }

    // Only the first result counts; a false result also marks the operation as cancelled.
    public final void invoke(boolean succeeded) {
        Ref.BooleanRef done = this.$done;
        if (done.element) {
            return;
        }
        // Set before either callback runs, so a callback that reports again re-enters and returns
        // at once.
        done.element = true;
        if (succeeded) {
            this.$onTrue.invoke();
        } else {
            this.$cancelled.element = true;
            this.$onFalse.invoke();
        }
    }
}
