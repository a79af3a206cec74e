/*
 * Attaches one throwable to another as suppressed by means of reflection. The nested a_3 looks up
 * Throwable.addSuppressed(Throwable) once during class initialization and stores it in a_3.a;
 * a(cause, exception) invokes it on cause when found and does nothing otherwise. Anything thrown
 * along the way, including a null-argument failure, passes through sneakyThrow.
 */
package i4;

import java.lang.reflect.Method;

public class a_2 {

    public void a(Throwable cause, Throwable exception) {
        try {
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(cause, "cause");
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(exception, "exception");
            Method method = a_3.a;
            if (method != null) {
                // If addSuppressed itself throws, for example when cause and exception are the
                // same object, Method.invoke wraps that in InvocationTargetException, and the
                // wrapper is what propagates.
                method.invoke(cause, exception);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows the throwable unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public static final class a_3 {

        public static final Method a;

        static {
            Method method;
            // getMethods lists public methods, inherited ones included, in no guaranteed order.
            Method[] methods = Throwable.class.getMethods();
            kotlin.jvm.internal.Intrinsics.checkNotNull(methods);
            int length = methods.length;
            int i = 0;
            while (true) {
                if (i < length) {
                    method = methods[i];
                    if (kotlin.jvm.internal.Intrinsics.areEqual(method.getName(), "addSuppressed")) {
                        Class<?>[] parameterTypes = method.getParameterTypes();
                        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(parameterTypes, "getParameterTypes(...)");
                        // Only the single-parameter overload is taken, matched by exact parameter
                        // type Throwable.
                        if (parameterTypes.length == 1 && kotlin.jvm.internal.Intrinsics.areEqual(parameterTypes[0], Throwable.class)) {
                            break;
                        }
                    }
                    i++;
                } else {
                    // No match leaves a null, which turns every later call to a into a no-op.
                    method = null;
                    break;
                }
            }
            a = method;
            // Searches for getSuppressed; the result is not kept
            int length2 = methods.length;
            int i2 = 0;
            while (true) {
                if (i2 < length2) {
                    if (kotlin.jvm.internal.Intrinsics.areEqual(methods[i2].getName(), "getSuppressed")) {
                        break;
                    } else {
                        i2++;
                    }
                } else {
                    break;
                }
            }
        }
    }
}
