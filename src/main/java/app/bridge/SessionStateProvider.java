/*
 * Reads the owning DomainRouter's current.baseUrl on every invocation rather than keeping it, so
 * the value tracks each change of the router's current entry.
 */
package app.bridge;

import app.domain.DomainRouter;
import kotlin.jvm.functions.Function0;

public final class SessionStateProvider extends kotlin.jvm.internal.Lambda implements Function0 {
    public final DomainRouter $owner;

    public SessionStateProvider(DomainRouter domainRouter) {
        super(0);
        $owner = domainRouter;
    }

    @Override
    public final Object invoke() {
        return $owner.current.baseUrl;
    }
}
