package app.bridge

import app.api.ApiException
import app.http.RequestAuth
import logging.AppLog
import org.json.JSONObject

internal suspend fun SdkRuntime.Companion.runCodeLoginJob(
    body: JSONObject,
    auth: RequestAuth,
    callback: BridgeDispatcher.Callback,
) {
    val genericFailure = "验证码登录失败"
    runCatching {
        val token = authFlow.ensureValidAccessToken(null)
        // A null or blank access token stops before the code login and reports 1002.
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
            is ApiException -> callback(
                throwable.code,
                throwable.apiMessage ?: genericFailure,
                null,
            )
            else -> {
                AppLog.e("BridgeDispatcher", "auth_codeLogin failed", throwable)
                callback(500, throwable.message ?: genericFailure, null)
            }
        }
    }
}
