package app.bridge

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope

/** auth_getSession, launched by BridgeDispatcher. */
class DeviceAuthJob(
    private val callback: BridgeCallback,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val authFlow = SdkRuntime.auth
        val metrics = SdkRuntime.metrics
        // Every failure but cancellation is reported as status 500 with the exception message.
        runCatching {
            // No token means no session: reported as 1002 like the other auth commands.
            val token = authFlow.ensureValidAccessToken(null)
            if (token.isNullOrBlank()) {
                callback(1002, authFlow.lastError ?: "当前账号登录状态不可用", null)
                return@runCatching
            }
            val payload = authFlow.toBridgeJson()
                .put("deviceId", metrics.deviceId)
            callback(0, "success", payload)
        }.onFailure { throwable ->
            if (throwable is CancellationException) throw throwable
            callback(500, throwable.message ?: "auth failed", null)
        }
    }
}
