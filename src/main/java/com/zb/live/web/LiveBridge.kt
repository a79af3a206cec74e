/*
 * Bridges a WebView page to native code: the page posts JSON messages with an action, params and
 * an optional callbackId, and native code answers by running a JavaScript callback or pushes
 * events unprompted. Version queries are answered locally from versionInfo, while every other
 * action goes to the dispatcher, whose completion is turned into a response. All script evaluation
 * is posted to the main looper.
 */
package com.zb.live.web

import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface
import android.webkit.WebView
import app.bridge.BridgeDispatcher
import app.bridge.SdkRuntime
import logging.AppLog
import org.json.JSONObject
import app.packages.RuntimeVersionInfo
import config.AppConfig

class LiveBridge(private val webView: WebView) {

    private val dispatcher = BridgeDispatcher(SdkRuntime)
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Volatile so that a replacement written on another thread is seen by postMessage, which
     * WebView calls off the main thread.
     */
    @Volatile
    internal var versionInfo: RuntimeVersionInfo = RuntimeVersionInfo()

    @JavascriptInterface
    fun postMessage(raw: String) {
        // Any failure, such as malformed JSON, is logged and swallowed so nothing propagates back
        // into the page.
        runCatching {
            val json = JSONObject(raw)
            val action = json.optString("action")
            val params = json.optJSONObject("params") ?: JSONObject()
            val callbackId = json.optString("callbackId", "")

            // Version queries are answered here instead of going through the dispatcher
            if (action == "runtime_getVersion") {
                // A blank or missing callbackId means the page wants no reply, so none is sent.
                if (callbackId.isNotBlank()) {
                    val info = versionInfo
                    val data = JSONObject()
                        .put("sdkVersion", info.sdkVersion)
                        .put("h5Version", info.h5Version)
                        .put("h5VersionCode", info.h5VersionCode)
                    respond(callbackId, 0, "success", data)
                }
                return
            }

            dispatcher.dispatch(action, params, versionInfo) { code, message, data ->
                if (callbackId.isNotBlank()) {
                    respond(callbackId, code, message, data)
                }
            }
        }.onFailure { AppLog.error(TAG, "bridge message failed", it) }
    }

    private fun evaluate(script: String) {
        // evaluateJavascript must run on the UI thread, while callers here may be on the bridge
        // thread.
        mainHandler.post { webView.evaluateJavascript(script, null) }
    }

    private fun respond(callbackId: String, code: Int, message: String, data: JSONObject?) {
        val payload = JSONObject()
            .put("callbackId", callbackId)
            .put("code", code)
            .put("message", message)
            .put("data", data ?: JSONObject())
        evaluate("window.LiveBridge && window.LiveBridge.onNativeResponse && window.LiveBridge.onNativeResponse(${AppConfig.toJsonString(payload)});")
    }

    fun emitEvent(event: String, data: Map<String, Any?> = emptyMap()) {
        val payload = JSONObject()
            .put("event", event)
            .put("data", JSONObject(data))
        evaluate("window.LiveBridge && window.LiveBridge.onNativeEvent && window.LiveBridge.onNativeEvent(${AppConfig.toJsonString(payload)});")
    }

    companion object {
        const val JS_INTERFACE_NAME = "NativeBridge"
        private const val TAG = "LiveBridge"
    }
}
