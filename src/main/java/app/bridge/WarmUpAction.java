package app.bridge;

import a4.Unit;
import app.core.AppConfig;
import app.domain.DomainRouter;
import n4.Function0;

public final class WarmUpAction extends o4.Lambda implements Function0 {
    public final DomainRouter $owner;

    public WarmUpAction(DomainRouter domainRouter) {
        super(0);
        $owner = domainRouter;
    }

    @Override
    public final Object invoke() {
        // Blocks the caller until the install coroutine finishes. Its result is discarded and Unit
        // is returned.
        AppConfig.runBlocking(new SdkInstallCoroutine(this.$owner, null));
        return Unit.INSTANCE;
    }
}
