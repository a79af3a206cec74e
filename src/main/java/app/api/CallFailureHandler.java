/*
 * Reports a failed HTTP call to the client's optional retry-failure callback, along with the
 * milliseconds elapsed since the call started. The report is dropped if the call was canceled, the
 * client's generation counter has moved past the value captured here, or the current thread is
 * interrupted. Anything thrown by the callback is caught, so the invoker always gets Unit.
 */
package app.api;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

import kotlin.jvm.internal.Lambda;
import kotlin.Unit;

public final class CallFailureHandler extends Lambda implements Function2 {
    /**
     * Generation read from the client when the call began; any later change to the client's
     * counter marks this call as outdated.
     */
    public final long callGeneration;
    public final ApiClient client;
    public final ApiEndpoint request;
    public final long startNs;

    public CallFailureHandler(long callGeneration, ApiClient client, ApiEndpoint request, long startNs) {
        super(2);
        this.callGeneration = callGeneration;
        this.client = client;
        this.request = request;
        this.startNs = startNs;
    }

    @Override
    public final Object invoke(Object callArg, Object failureArg) {
        okhttp3.Call call = (okhttp3.Call) callArg;
        IOException failure = (IOException) failureArg;
        // Ignore canceled calls and failures from an outdated call generation
        if (call.isCanceled() || this.callGeneration != this.client.generation.get() || Thread.currentThread().isInterrupted()) {
            return Unit.INSTANCE;
        }
        ApiEndpoint apiEndpoint = this.request;
        ApiClient apiClient = this.client;
        long start = this.startNs;
        try {
            Function3<ApiEndpoint, IOException, Long, Unit> handler = apiClient.retryFailureHandler;
            if (handler != null) {
                // Elapsed time is measured from startNs, so 250,000,000 ns converts to 250 ms.
                handler.invoke(apiEndpoint, failure, Long.valueOf(TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start)));
                Unit unit = Unit.INSTANCE;
            }
        }
        catch (Throwable error) {
            // Errors thrown by the handler are caught here and passed to kotlin.ResultKt.createFailure.
            kotlin.ResultKt.createFailure(error);
        }
        return Unit.INSTANCE;
    }
}
