package app.bridge;

import app.domain.DomainRouter;

/**
 * Reads current at each call, so callers get the current value, not a snapshot.
 */
public final class SessionStateGetter extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {

    public final DomainRouter state;

    public SessionStateGetter(DomainRouter domainRouter) {
        super(0);
        this.state = domainRouter;
    }

    @Override
    public final Object invoke() {
        return this.state.current;
    }
}
