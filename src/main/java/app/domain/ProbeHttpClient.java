package app.domain;

import java.util.concurrent.TimeUnit;

public final class ProbeHttpClient {
    public final boolean probeEnabled;
    public final okhttp3.OkHttpClient probeClient;

    /**
     * probeEnabled is stored as given; the probe client is built whether or not it is set.
     */
    public ProbeHttpClient(okhttp3.OkHttpClient client, boolean enabled) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(client, "client");
        this.probeEnabled = enabled;
        // The probe client is built from a copy of the shared client's settings.
        f5.u_2.a_2 builder = client.b();
        builder.h = false;
        builder.i = false;
        builder.f = false;
        builder.a(1L, TimeUnit.SECONDS);
        this.probeClient = new okhttp3.OkHttpClient(builder);
    }
}
