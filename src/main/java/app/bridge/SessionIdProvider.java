/*
 * Each call returns the owning DomainRouter's current baseUrl as it stands at that moment, so
 * callers follow the router's latest selection.
 */
package app.bridge;

import app.domain.DomainRouter;
import kotlin.jvm.functions.Function0;

public final class SessionIdProvider extends kotlin.jvm.internal.Lambda implements Function0 {
    public final DomainRouter $owner;

    public SessionIdProvider(DomainRouter domainRouter) {
        super(0);
        $owner = domainRouter;
    }

    @Override
    public final Object invoke() {
        return $owner.current.baseUrl;
    }
}
