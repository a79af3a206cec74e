package config

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import org.json.JSONObject

/** The SDK's config holder (callers imported it under several packages): the debug flag and small helpers. */
object AppConfig {
    @JvmField var debug = false

    @JvmStatic fun newScope(): CompletableJob = SupervisorJob()

    @JvmStatic fun toJsonString(json: JSONObject): String = json.toString()

    @JvmStatic fun parseOnlineCount(json: JSONObject): Long = json.optLong("online_count")

    // Java callers: runBlocking without its checked InterruptedException and default context.
    @JvmStatic fun <T> runBlocking(block: suspend CoroutineScope.() -> T): T = kotlinx.coroutines.runBlocking(block = block)
}
