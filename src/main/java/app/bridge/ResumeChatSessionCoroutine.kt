package app.bridge

import container.SyncChatSessionCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

class ResumeChatSessionCoroutine(
    private val dispatcher: BridgeDispatcher,
    private val payload: JSONObject,
    private val callback: (Int, String, JSONObject?) -> Unit,
) {

    suspend fun run() {
        runCatching {
            // With no coordinator nothing runs, yet the callback still reports success.
            SdkRuntime.coordinator?.let { coordinator ->
                withContext(Dispatchers.Main) {
                    // The sync runs on the main thread; any exception from it becomes code 1003
                    // with its message.
                    SyncChatSessionCoroutine(coordinator, payload).run()
                }
            }
        }.onSuccess {
            callback(0, "success", null)
        }.onFailure { throwable ->
            callback(1003, throwable.message ?: "chat session changed", null)
        }
    }
}
