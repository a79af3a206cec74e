/*
 * Sends one HTTP request, described by a JSON params object, through the SDK auth layer and
 * reports the outcome through the callback. A valid access token and a non-blank path are checked
 * first, each failing with its own code. Then the body may be normalized, the request is sent, and
 * the response is wrapped together with its HTTP status. Afterwards, whatever the outcome, the
 * request's entry in the dispatcher's active requests is removed.
 */
package app.bridge

import app.api.ApiException
import app.api.HttpCall
import app.packages.RuntimeVersionInfo
import org.json.JSONObject
import kotlinx.coroutines.CoroutineScope

class HttpRequestCoroutine(
    private val dispatcher: BridgeDispatcher,
    private val callback: BridgeCallback,
    private val params: JSONObject,
    private val client: RuntimeVersionInfo,
    private val listener: HttpCall,
    private val requestId : String
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) = run()

    suspend fun run() {
        runCatching {
            val token = SdkRuntime.auth.ensureValidAccessToken(null)
            // A null or blank token stops here with code 1002, using the auth layer's last error
            // text when there is one.
            if (token.isNullOrBlank()) {
                callback(1002, SdkRuntime.auth.lastError ?: "当前账号登录状态不可用", null)
                return@runCatching
            }
            val method = params.optString("method", "GET")
            val path = params.optString("path")
            if (path.isBlank()) {
                callback(400, "path required", null)
                return@runCatching
            }
            // apply changes the caller's body object in place; a missing body stays null.
            val body = params.optJSONObject("body")?.apply {
                // The backpack endpoint expects numeric ids
                if (
                    method.equals("POST", ignoreCase = true) &&
                    path == "/activity/api/v1/live/backpack/use"
                ) {
                    val itemId = jsonLong("item_id", this)
                    val sessionId = jsonLong("session_id", this)
                    put("item_id", itemId)
                    put("session_id", sessionId)
                }
            }
            val result = SdkRuntime.auth.proxyHttp(
                method = method,
                path = path,
                query = params.optJSONObject("query"),
                body = body,
                versionInfoOverride = client,
                httpCall = listener,
            )
            // The status is read from the response and then removed so it doesn't appear inside
            // the returned body; it defaults to 200 when absent.
            val statusCode = result.optInt("_httpStatus", 200).also { result.remove("_httpStatus") }
            callback(0, "success", JSONObject().put("httpStatus", statusCode).put("body", result))
        }.onFailure { throwable ->
            callback(
                (throwable as? ApiException)?.httpStatus ?: 500,
                throwable.message ?: "http failed",
                null,
            )
        }.also {
            if (requestId.isNotBlank()) {
                // The two-argument remove drops the entry only while it still maps to this
                // listener, so a newer request under the same id is kept.
                dispatcher.activeRequests.remove(requestId, listener)
            }
        }
    }

}

/** A JSON id as a Long, whether sent as a number or a numeric string. */
private fun jsonLong(key: String, json: JSONObject): Long =
    (json.opt(key) as? Number)?.toLong() ?: json.optString(key).trim().toLongOrNull() ?: 0L
