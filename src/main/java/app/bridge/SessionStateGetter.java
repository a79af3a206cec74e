package app.bridge;

import app.domain.DomainRouter;

/**
 * Reads sessionState at each call, so callers get the current value, not a snapshot.
 */
public final class SessionStateGetter extends o4.k_2 implements n4.a_2 {

    public final DomainRouter state;

    public SessionStateGetter(DomainRouter domainRouter) {
        super(0);
        this.state = domainRouter;
    }

    @Override
    public final Object invoke() {
        return this.state.sessionState;
    }
}
