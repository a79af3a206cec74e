/*
 * Wraps System.nanoTime as a zero-argument Kotlin function object; each invoke on the shared
 * INSTANCE returns a new boxed Long, meaningful only as a difference between two readings.
 */
package app.domain;

public final class NanoTimeFunction extends kotlin.jvm.internal.FunctionReferenceImpl implements kotlin.jvm.functions.Function0 {

    public static final NanoTimeFunction INSTANCE = new NanoTimeFunction(0, System.class, "nanoTime", "nanoTime()J", 0);

    public NanoTimeFunction(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }

    @Override
    public final Object invoke() {
        return Long.valueOf(System.nanoTime());
    }
}
