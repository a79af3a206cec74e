/*
 * Wraps DomainRouter.refresh in a suspend invoke and adds nothing else.
 */
package app.bridge

import app.domain.DomainRouter

internal class SdkInstallSuspend(private val installer: DomainRouter) {
    suspend fun invoke() {
        installer.refresh()
    }
}
