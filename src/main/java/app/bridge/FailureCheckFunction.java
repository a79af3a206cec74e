/*
 * Takes a failed endpoint and a long value, then blocks the calling thread in
 * AppConfig.runBlocking. It waits until a RecoverCheck, built from that value, the owning
 * DomainRouter and the endpoint, finishes, and returns that check's Boolean result.
 */
package app.bridge;

import app.api.ApiEndpoint;
import config.AppConfig;
import app.domain.DomainRouter;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function2;

public final class FailureCheckFunction extends kotlin.jvm.internal.Lambda implements Function2 {
    public final DomainRouter $owner;

    public FailureCheckFunction(DomainRouter domainRouter) {
        super(2);
        $owner = domainRouter;
    }

    @Override
    public final Object invoke(Object o, Object o1) {
        ApiEndpoint apiEndpointEndpoint = (ApiEndpoint) o;
        long jLongValue = ((Number) o1).longValue();
        // A null endpoint fails here, before any blocking work starts.
        Intrinsics.checkNotNullParameter(apiEndpointEndpoint, "failed");
        return AppConfig.<Boolean>runBlocking((scope, cont) -> new app.domain.RecoverCheck(jLongValue, $owner, apiEndpointEndpoint).invoke(cont));
    }
}
