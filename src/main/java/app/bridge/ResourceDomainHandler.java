package app.bridge;

import kotlin.Unit;

import kotlin.Pair;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import java.util.Map;

public final class ResourceDomainHandler extends kotlin.jvm.internal.Lambda implements Function1 {
    /**
     * Holds no state, so one shared instance serves every caller.
     */
    public static final ResourceDomainHandler INSTANCE = new ResourceDomainHandler(1);

    public ResourceDomainHandler(int i) {
        super(i);
    }

    @Override
    public final Object invoke(Object o) {
        String str2 = (String) o;
        Intrinsics.checkNotNullParameter(str2, "baseUrl");
        SdkRuntime sdkRuntime = SdkRuntime.INSTANCE;
        // Each base URL is emitted as a resource_domain state holding a single resourceBaseUrl
        // entry.
        Map mapR0 = kotlin.collections.MapsKt.mapOf(new Pair<>("resourceBaseUrl", str2));
        sdkRuntime.getClass();
        SdkRuntime.INSTANCE.publish("resource_domain", mapR0);
        return Unit.INSTANCE;
    }
}
