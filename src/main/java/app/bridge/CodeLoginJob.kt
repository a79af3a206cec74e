/*
 * Runs the code-login bridge command as a coroutine job: it requires a usable access token, then
 * calls loginByCode and reports the result to the callback as status, message and data.
 */
package app.bridge

import app.api.ApiException
import app.packages.RuntimeVersionInfo
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import logging.AppLog
import org.json.JSONObject

/** auth_codeLogin, launched by BridgeDispatcher. */
class CodeLoginJob(
    private val body: JSONObject,
    private val auth: RuntimeVersionInfo,
    private val callback: BridgeCallback,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val authFlow = SdkRuntime.auth
        val genericFailure = "验证码登录失败"
        runCatching {
            val token = authFlow.ensureValidAccessToken(null)
            // A null or blank token ends the job with status 1002 before any login request;
            // lastError replaces the default message when set.
            if (token == null || token.isBlank()) {
                callback(
                    1002,
                    authFlow.lastError ?: "当前账号登录状态不可用",
                    null,
                )
                return
            }

            val data = authFlow.loginByCode(body, auth)
            callback(0, "success", data)
        }.onFailure { throwable ->
            when (throwable) {
                is CancellationException -> throw throwable
                is ApiException -> callback(
                    throwable.code,
                    throwable.apiMessage ?: genericFailure,
                    null,
                )
                else -> {
                    // API failures keep their own code; any other throwable is logged and reported
                    // as 500.
                    AppLog.e("BridgeDispatcher", "auth_codeLogin failed", throwable)
                    callback(500, throwable.message ?: genericFailure, null)
                }
            }
        }
    }
}
