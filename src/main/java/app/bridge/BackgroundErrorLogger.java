/*
 * Logs a failed background task. The single shared instance takes a Throwable and writes an error
 * entry under the SdkRuntime tag, giving the exception's simple class name and message. It returns
 * Unit so it can serve as a one-argument Kotlin callback.
 */
package app.bridge;

import logging.AppLog;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class BackgroundErrorLogger extends Lambda implements Function1 {
    public static final BackgroundErrorLogger INSTANCE = new BackgroundErrorLogger(1);

    public BackgroundErrorLogger(int arity) {
        super(arity);
    }

    @Override
    public Object invoke(Object o) {
        // A non-Throwable argument fails this cast with ClassCastException; a null argument passes
        // the cast and is then rejected by the check below.
        Throwable error = (Throwable) o;
        Intrinsics.checkNotNullParameter(error, "error");
        AppLog.error(
                "SdkRuntime",
                "background task failed: "
                        + error.getClass().getSimpleName()
                        + ": "
                        + error.getMessage(),
                error);
        return Unit.INSTANCE;
    }
}
