package app.domain;

import java.io.IOException;

/**
 * Turns one probe request into a Boolean result; any I/O failure counts as unhealthy rather than
 * raising an error.
 */
public final class HealthCheckCallback implements f5.e_2 {
    public final w4.h_2<Boolean> $continuation;

    public HealthCheckCallback(w4.i_2 cancellableContinuation) {
        this.$continuation = cancellableContinuation;
    }

    @Override
    public final void a(j5.e_2 call, IOException e) {
        o4.j_2.f(call, "call");
        w4.h_2<Boolean> cancellableContinuation = this.$continuation;
        if (!cancellableContinuation.isCancelled()) {
            cancellableContinuation.f(Boolean.FALSE);
        }
    }

    @Override
    public final void b(j5.e_2 call, f5.a0_2 response) {
        // Only a 200 status counts as healthy.
        boolean healthy = response.d == 200;
        // The body is never read, so the call and response are closed before resuming.
        call.cancel();
        response.close();
        w4.h_2<Boolean> cancellableContinuation = this.$continuation;
        if (!cancellableContinuation.isCancelled()) {
            cancellableContinuation.f(healthy);
        }
    }
}
