/*
 * Reports whether an IM connection already exists or was started, always with result code 0. A
 * failed or null probe still produces a callback, with status "unavailable". One callback carries
 * both a status word and a JSON detail object.
 */
package app.bridge

import logging.AppLog
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

class ConnectExistingStatusCoroutine(
    private val dispatcher: BridgeDispatcher,
    private val callback: BridgeCallback,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) = run()

    suspend fun run() {
        val result = runCatching { SdkRuntime.ensureImConnectedIfExisting() }
            .onFailure { AppLog.warn("BridgeDispatcher", "im_connectExisting failed", it) }
            .getOrNull()
        // True only when the account state string is exactly "connected"; a null result makes this
        // false.
        val connected = result?.state?.account == "connected"
        callback(
            0,
            when {
                connected -> "connected"
                result?.started == true -> "started"
                else -> "unavailable"
            },
            JSONObject()
                .put("connected", connected)
                .put("exists", result?.exists ?: JSONObject.NULL)
                .put("started", result?.started == true)
                .put("accountState", result?.state?.account ?: "unavailable")
                .put("roomState", result?.state?.room ?: "none"),
        )
    }
}
