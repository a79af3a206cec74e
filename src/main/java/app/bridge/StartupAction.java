/*
 * Startup callback that does two steps in order. It first calls SdkRuntime.awaitNetworkValidation,
 * then runs the SdkInstallInnerSuspend step for the captured DomainRouter through
 * AppConfig.runBlocking. It returns Unit.
 */
package app.bridge;

import config.AppConfig;
import app.domain.DomainRouter;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class StartupAction extends Lambda implements Function0 {
    public final DomainRouter installer;

    public StartupAction(DomainRouter installer) {
        super(0);
        this.installer = installer;
    }

    @Override
    public Object invoke() {
        // Network validation is awaited before the install step, so the install never starts ahead
        // of it.
        SdkRuntime.INSTANCE.awaitNetworkValidation();

        AppConfig.runBlocking((scope, cont) -> new SdkInstallInnerSuspend(installer).invoke(cont));

        return Unit.INSTANCE;
    }
}
