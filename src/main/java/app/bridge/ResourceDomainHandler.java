/*
 * Publishes a "resource_domain" event through SdkRuntime with a one-entry map {"resourceBaseUrl":
 * baseUrl} as payload. The class holds no state, so the shared INSTANCE can serve every caller.
 */
package app.bridge;

import kotlin.Unit;

import kotlin.Pair;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import java.util.Map;

public final class ResourceDomainHandler extends kotlin.jvm.internal.Lambda implements Function1 {
    public static final ResourceDomainHandler INSTANCE = new ResourceDomainHandler(1);

    public ResourceDomainHandler(int arity) {
        super(arity);
    }

    @Override
    public final Object invoke(Object o) {
        String baseUrl = (String) o;
        // A null baseUrl throws here, before anything is published.
        Intrinsics.checkNotNullParameter(baseUrl, "baseUrl");
        SdkRuntime sdkRuntime = SdkRuntime.INSTANCE;
        Map payload = kotlin.collections.MapsKt.mapOf(new Pair<>("resourceBaseUrl", baseUrl));
        sdkRuntime.getClass();
        SdkRuntime.INSTANCE.publish("resource_domain", payload);
        return Unit.INSTANCE;
    }
}
