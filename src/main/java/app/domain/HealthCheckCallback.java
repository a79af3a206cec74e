/*
 * Resumes a suspended health check from an OkHttp async callback: true only for status 200, false
 * for any I/O failure. Neither path resumes a coroutine that has already been cancelled.
 */
package app.domain;

import java.io.IOException;

public final class HealthCheckCallback implements okhttp3.Callback {
    public final kotlinx.coroutines.CancellableContinuation<Boolean> $continuation;

    public HealthCheckCallback(kotlinx.coroutines.CancellableContinuation<Boolean> cancellableContinuation) {
        this.$continuation = cancellableContinuation;
    }

    @Override
    public final void onFailure(okhttp3.Call call, IOException e) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(call, "call");
        kotlinx.coroutines.CancellableContinuation<Boolean> cancellableContinuation = this.$continuation;
        if (!cancellableContinuation.isCancelled()) {
            cancellableContinuation.resumeWith(Boolean.FALSE);
        }
    }

    @Override
    public final void onResponse(okhttp3.Call call, okhttp3.Response response) {
        // Only a 200 status counts as healthy.
        boolean healthy = response.code() == 200;
        // The call is cancelled and the response closed before resuming, so the connection and
        // body are released even though the body is never read.
        call.cancel();
        response.close();
        kotlinx.coroutines.CancellableContinuation<Boolean> cancellableContinuation = this.$continuation;
        if (!cancellableContinuation.isCancelled()) {
            cancellableContinuation.resumeWith(healthy);
        }
    }
}
