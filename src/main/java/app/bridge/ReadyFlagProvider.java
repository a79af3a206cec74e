/*
 * Supplies the owning DomainRouter's resourceBaseUrl on each call, reading the field live rather
 * than keeping a copy.
 */
package app.bridge;

import app.domain.DomainRouter;
import kotlin.jvm.functions.Function0;

public final class ReadyFlagProvider extends kotlin.jvm.internal.Lambda implements Function0 {
    public final DomainRouter $owner;

    public ReadyFlagProvider(DomainRouter domainRouter) {
        super(0);
        $owner = domainRouter;
    }

    @Override
    public final Object invoke() {
        return $owner.resourceBaseUrl;
    }
}
