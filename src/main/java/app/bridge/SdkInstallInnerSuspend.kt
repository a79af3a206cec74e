/*
 * Suspends until DomainRouter refreshes, with no other work.
 */
package app.bridge

import app.domain.DomainRouter

internal class SdkInstallInnerSuspend(private val installer: DomainRouter) {
    suspend fun invoke() {
        installer.refresh()
    }
}
