/*
 * Derives a probe client from a shared OkHttpClient with redirects and retries turned off and a
 * one-second call timeout, so a probe sees only one direct answer. probeEnabled is stored
 * unchanged.
 */
package app.domain;

import java.util.concurrent.TimeUnit;

public final class ProbeHttpClient {
    public final boolean probeEnabled;
    public final okhttp3.OkHttpClient probeClient;

    public ProbeHttpClient(okhttp3.OkHttpClient client, boolean enabled) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(client, "client");
        this.probeEnabled = enabled;
        // The probe client is built from a copy of the shared client's settings.
        okhttp3.OkHttpClient.Builder builder = client.newBuilder();
        builder.followRedirects(false);
        builder.followSslRedirects(false);
        builder.retryOnConnectionFailure(false);
        builder.callTimeout(1L, TimeUnit.SECONDS);
        this.probeClient = builder.build();
    }
}
