/*
 * A function reference bound to an SdkRuntime instance. Each invocation calls
 * awaitNetworkValidation on that receiver and returns Unit; it takes no arguments and passes no
 * result back.
 */
package app.bridge;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;

public final class StatsFlushAction extends kotlin.jvm.internal.FunctionReferenceImpl implements Function0 {
    public StatsFlushAction(int arity, Object boundReceiver, Class owner, String name, String signature, int flags) {
        super(arity, boundReceiver, owner, name, signature, flags);
    }

    @Override
    public final Object invoke() {
        ((SdkRuntime) this.receiver).awaitNetworkValidation();
        return Unit.INSTANCE;
    }
}
