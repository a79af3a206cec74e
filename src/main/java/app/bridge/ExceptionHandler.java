/*
 * Adapts a one-argument callback into a coroutine exception handler. Each exception delivered to
 * handleException is forwarded to the callback, and the coroutine context is dropped.
 */
package app.bridge;

import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.CoroutineExceptionHandler;

/**
 * Coroutine exception handler that passes every uncaught exception to {@link #handler}.
 */
public final class ExceptionHandler extends AbstractCoroutineContextElement implements CoroutineExceptionHandler {
    public final Function1 handler;

    public ExceptionHandler(Function1 handler) {
        // Registering under CoroutineExceptionHandler.Key lets coroutine machinery find this
        // element when it looks up the handler in a context.
        super(CoroutineExceptionHandler.Key);
        this.handler = handler;
    }

    @Override
    public void handleException(CoroutineContext context, Throwable exception) {
        handler.invoke(exception);
    }
}
