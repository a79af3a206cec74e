/*
 * Runs the domain router's install step when run is awaited.
 */
package app.bridge

import app.domain.DomainRouter

class SdkInstallCoroutine(
    private val runtime: DomainRouter,
) {

    suspend fun run() {
        runtime.install()
    }
}
