package app.domain;

public final class CallCancelHandler extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
    public final okhttp3.Call $call;

    public CallCancelHandler(j5.e_2 call) {
        super(1);
        this.$call = call;
    }

    /**
     * Cancels the held call whatever the cause; the cause argument is never read.
     */
    @Override
    public final Object invoke(Object cause) {
        this.$call.cancel();
        return kotlin.Unit.INSTANCE;
    }
}
