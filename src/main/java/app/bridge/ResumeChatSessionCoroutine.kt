/*
 * Hands a refreshed chat session payload to the coordinator and reports code 0 on success, or 1003
 * with the error message on failure.
 */
package app.bridge

import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

class ResumeChatSessionCoroutine(
    private val dispatcher: BridgeDispatcher,
    private val payload: JSONObject,
    private val callback: BridgeCallback,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) = run()

    suspend fun run() {
        runCatching {
            // Without a coordinator this block does nothing and success is still reported.
            SdkRuntime.coordinator?.let { coordinator ->
                coordinator.syncRefreshedChatSession(payload)
            }
        }.onSuccess {
            callback(0, "success", null)
        }.onFailure { throwable ->
            callback(1003, throwable.message ?: "chat session changed", null)
        }
    }
}
