package app.domain;

import java.io.IOException;

/**
 * Turns one probe request into a Boolean result; any I/O failure counts as unhealthy rather than
 * raising an error.
 */
public final class HealthCheckCallback implements okhttp3.Callback {
    public final kotlinx.coroutines.CancellableContinuation<Boolean> $continuation;

    public HealthCheckCallback(kotlinx.coroutines.CancellableContinuationImpl cancellableContinuation) {
        this.$continuation = cancellableContinuation;
    }

    @Override
    public final void a(j5.e_2 call, IOException e) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(call, "call");
        kotlinx.coroutines.CancellableContinuation<Boolean> cancellableContinuation = this.$continuation;
        if (!cancellableContinuation.isCancelled()) {
            cancellableContinuation.f(Boolean.FALSE);
        }
    }

    @Override
    public final void b(j5.e_2 call, okhttp3.Response response) {
        // Only a 200 status counts as healthy.
        boolean healthy = response.d == 200;
        // The body is never read, so the call and response are closed before resuming.
        call.cancel();
        response.close();
        kotlinx.coroutines.CancellableContinuation<Boolean> cancellableContinuation = this.$continuation;
        if (!cancellableContinuation.isCancelled()) {
            cancellableContinuation.f(healthy);
        }
    }
}
