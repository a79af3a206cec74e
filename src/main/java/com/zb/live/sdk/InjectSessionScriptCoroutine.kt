/*
 * Pushes the auth session into the web view as a page global and, if the page bridge exposes
 * onNativeEvent, as an auth_session event.
 */
package com.zb.live.sdk

import config.AppConfig
import org.json.JSONObject

internal fun injectSessionScriptCoroutine(session: JSONObject, f: LiveContainerFragment) {
    val jsonStr = AppConfig.toJsonString(session)
    val js =
        "window.__LIVE_SESSION__=$jsonStr;window.LiveBridge && window.LiveBridge.onNativeEvent && window.LiveBridge.onNativeEvent({event:'auth_session',data:$jsonStr});"
    f.webView.evaluateJavascript(js, null)
}
