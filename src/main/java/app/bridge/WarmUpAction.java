/*
 * Runs SdkInstallCoroutine for the owning DomainRouter inside AppConfig.runBlocking, so the
 * calling thread waits until that coroutine finishes before Unit is returned.
 */
package app.bridge;

import kotlin.Unit;

import config.AppConfig;
import app.domain.DomainRouter;
import kotlin.jvm.functions.Function0;

public final class WarmUpAction extends kotlin.jvm.internal.Lambda implements Function0 {
    public final DomainRouter $owner;

    public WarmUpAction(DomainRouter domainRouter) {
        super(0);
        $owner = domainRouter;
    }

    @Override
    public final Object invoke() {
        AppConfig.runBlocking((scope, cont) -> new SdkInstallCoroutine(this.$owner).run(cont));
        return Unit.INSTANCE;
    }
}
