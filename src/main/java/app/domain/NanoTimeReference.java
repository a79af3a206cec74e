/*
 * Wraps System.nanoTime as a zero-argument Kotlin function returning a boxed Long; the value is
 * only good for measuring elapsed time, since its origin is arbitrary.
 */
package app.domain;

public final class NanoTimeReference extends kotlin.jvm.internal.FunctionReferenceImpl implements kotlin.jvm.functions.Function0 {
    public static final NanoTimeReference INSTANCE = new NanoTimeReference(0, System.class, "nanoTime", "nanoTime()J", 0);

    public NanoTimeReference(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }

    @Override
    public final Object invoke() {
        return Long.valueOf(System.nanoTime());
    }
}
