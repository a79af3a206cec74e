/*
 * Records entry into the live module, then makes sure the IM connection for an existing account is
 * up and logs its status. Failures are logged instead of thrown, so the UI is never blocked.
 */
package com.zb.live.sdk

import app.bridge.SdkRuntime
import app.packages.RuntimeVersionInfo
import java.util.concurrent.CancellationException
import logging.AppLog

internal suspend fun enterLiveModuleCoroutine(info: RuntimeVersionInfo) {
    try {
        if (!SdkRuntime.auth.recordLiveModuleEnter(info)) {
            AppLog.warn(
                "LiveContainerFragment",
                "live module enter record failed; continuing without blocking UI",
                null
            )
        }
        val status = SdkRuntime.ensureImConnectedIfExisting()
        val message = buildString {
            append("live module IM existing-account exists=")
            append(status.exists)
            append(" started=")
            append(status.started)
            append(" connected=")
            // Logged as a boolean that is true only when the account state string is exactly
            // "connected".
            append(status.state.account == "connected")
        }
        AppLog.info("LiveContainerFragment", message)
    } catch (err: CancellationException) {
        throw err
    } catch (err: Exception) {
        AppLog.error(
            "LiveContainerFragment",
            "live module startup failed; continuing without blocking UI",
            err
        )
    }
}
