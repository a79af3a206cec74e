package app.bridge

internal suspend fun SdkRuntime.Companion.runDeviceAuthJob(
    callback: BridgeDispatcher.Callback,
) {
    // Every failure is reported as status 500 with the exception message.
    runCatching {
        authFlow.ensureValidAccessToken(null)
        val payload = authFlow.toBridgeJson()
            .put("deviceId", metrics.deviceId)
        callback(0, "success", payload)
    }.onFailure { throwable ->
        callback(500, throwable.message ?: "auth failed", null)
    }
}
