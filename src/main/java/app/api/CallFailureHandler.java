package app.api;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import n4.p_2;
import n4.q_2;

import o4.k_2;

public final class CallFailureHandler extends k_2 implements p_2 {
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
    public final Object c(Object callArg, Object failureArg) {
        f5.d_2 call = (f5.d_2) callArg;
        IOException failure = (IOException) failureArg;
        // Ignore canceled calls and failures from an outdated call generation
        if (call.s() || this.callGeneration != this.client.generation.get() || Thread.currentThread().isInterrupted()) {
            return a4.k_2.a;
        }
        ApiEndpoint apiEndpoint = this.request;
        ApiClient apiClient = this.client;
        long start = this.startNs;
        try {
            // A null handler means the failure is not reported.
            q_2<ApiEndpoint, IOException, Long, a4.k_2> handler = apiClient.retryFailureHandler;
            if (handler != null) {
                // Elapsed time is taken from startNs with nanoTime and reported in milliseconds,
                // e.g. 1_000_000_000 to 1_250_000_000 ns gives 250.
                handler.a(apiEndpoint, failure, Long.valueOf(TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start)));
                a4.k_2 unit = a4.k_2.a;
            }
        }
        catch (Throwable th) {
            // Errors thrown by the handler are caught here and passed to a4.e_2.a.
            a4.e_2.a(th);
        }
        return a4.k_2.a;
    }
}
