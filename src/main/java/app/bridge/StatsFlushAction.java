package app.bridge;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;

public final class StatsFlushAction extends kotlin.jvm.internal.FunctionReferenceImpl implements Function0 {
    public StatsFlushAction(int i, Object o, Class c, String s, String s1, int i1) {
        super(i, o, c, s, s1, i1);
    }

    @Override
    public final Object invoke() {
        // Delegates to the runtime's network-validation wait on the bound receiver.
        ((SdkRuntime) this.receiver).awaitNetworkValidation();
        return Unit.INSTANCE;
    }
}
