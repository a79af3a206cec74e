/*
 * Cancels the held OkHttp call whenever it is invoked, whatever the Throwable cause, and returns
 * Unit to fit a one-argument Kotlin function.
 */
package app.domain;

public final class CallCancelHandler extends kotlin.jvm.internal.Lambda<kotlin.Unit> implements kotlin.jvm.functions.Function1<Throwable, kotlin.Unit> {
    public final okhttp3.Call $call;

    public CallCancelHandler(okhttp3.Call call) {
        super(1);
        this.$call = call;
    }

    @Override
    public final kotlin.Unit invoke(Throwable cause) {
        this.$call.cancel();
        return kotlin.Unit.INSTANCE;
    }
}
