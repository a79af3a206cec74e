package app.bridge;

import a4.Unit;
import n4.Function0;

public final class StatsFlushAction extends o4.FunctionReferenceImpl implements Function0 {
    public StatsFlushAction(int i, Object o, Class c, String s, String s1, int i1) {
        super(i, o, c, s, s1, i1);
    }

    @Override
    public final Object invoke() {
        // Delegates to the runtime's network-validation wait on the bound receiver.
        SdkRuntime.awaitNetworkValidation((SdkRuntime) this.receiver);
        return Unit.INSTANCE;
    }
}
