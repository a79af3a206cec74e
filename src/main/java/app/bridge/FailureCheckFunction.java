package app.bridge;

import app.api.ApiEndpoint;
import app.core.AppConfig;
import app.domain.DomainRouter;
import o4.Intrinsics;
import n4.Function2;

public final class FailureCheckFunction extends o4.Lambda implements Function2 {
    public final DomainRouter $owner;

    public FailureCheckFunction(DomainRouter domainRouter) {
        super(2);
        $owner = domainRouter;
    }

    @Override
    public final Object invoke(Object o, Object o1) {
        // Blocks the calling thread until the coroutine decides the result for the failed
        // endpoint. The long argument is passed through unchanged.
        ApiEndpoint apiEndpointEndpoint = (ApiEndpoint) o;
        long jLongValue = ((Number) o1).longValue();
        Intrinsics.f(apiEndpointEndpoint, "failed");
        return (Boolean) AppConfig.runBlocking(new FailureCheckCoroutine(jLongValue, $owner, apiEndpointEndpoint, null));
    }
}
