package app.bridge;

import a4.Pair;
import a4.Unit;
import n4.Function1;
import o4.Intrinsics;

import java.util.Map;

public final class ResourceDomainHandler extends o4.Lambda implements Function1 {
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
        Intrinsics.f(str2, "baseUrl");
        SdkRuntime sdkRuntime = SdkRuntime.INSTANCE;
        // Each base URL is emitted as a resource_domain state holding a single resourceBaseUrl
        // entry.
        Map mapR0 = b4.x_2.r0(new Pair<>("resourceBaseUrl", str2));
        sdkRuntime.getClass();
        SdkRuntime.emitImState("resource_domain", mapR0);
        return Unit.INSTANCE;
    }
}
