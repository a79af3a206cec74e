/*
 * Wraps System.currentTimeMillis as a zero-argument Kotlin function that returns the wall-clock
 * time as a boxed Long; the single INSTANCE can be passed wherever a Function0 clock is expected.
 */
package app.domain;

public final class CurrentTimeMillisReference extends kotlin.jvm.internal.FunctionReferenceImpl implements kotlin.jvm.functions.Function0 {
    public static final CurrentTimeMillisReference INSTANCE = new CurrentTimeMillisReference(0, System.class, "currentTimeMillis", "currentTimeMillis()J", 0);

    public CurrentTimeMillisReference(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }

    @Override
    public final Object invoke() {
        return Long.valueOf(System.currentTimeMillis());
    }
}
