/*
 * Routes the SDK's log calls to android.util.Log. Several aliases share each level: i, info and
 * log write at info level, w and warn at warn, and e and error at error, all regardless of
 * debuggable. d and debug are dropped unless debuggable is set. The HTTP helpers follow the same
 * split: request and success lines appear only when debugging, and failures are always logged as
 * warnings.
 */
package logging

import android.util.Log
import org.json.JSONObject

/** The SDK's one logger (callers imported it under several packages). */
object AppLog {
    /**
     * This gates only the debug-level calls and the HTTP request and success lines.
     */
    @JvmField var debuggable = false
    @JvmField var sdkInitialized = false

    @JvmStatic fun i(tag: String, msg: String) { Log.i(tag, msg) }
    @JvmStatic fun info(tag: String, msg: String) { Log.i(tag, msg) }
    @JvmStatic @JvmOverloads fun log(tag: String, msg: String, t: Throwable? = null) { Log.i(tag, msg, t) }
    @JvmStatic fun d(tag: String, msg: String) { if (debuggable) Log.d(tag, msg) }
    @JvmStatic fun debug(tag: String, msg: String) { if (debuggable) Log.d(tag, msg) }
    @JvmStatic @JvmOverloads fun w(tag: String, msg: String, t: Throwable? = null) { Log.w(tag, msg, t) }
    @JvmStatic @JvmOverloads fun warn(tag: String, msg: String, t: Throwable? = null) { Log.w(tag, msg, t) }
    @JvmStatic @JvmOverloads fun e(tag: String, msg: String, t: Throwable? = null) { Log.e(tag, msg, t) }
    @JvmStatic @JvmOverloads fun error(tag: String, msg: String, t: Throwable? = null) { Log.e(tag, msg, t) }

    /**
     * A null value gives the string "null" rather than throwing.
     */
    @JvmStatic fun describe(value: Any?): String = value.toString()
    @JvmStatic fun format(msg: String): String = msg

    @JvmStatic fun logRequest(method: String, url: String, query: JSONObject?, body: JSONObject?) {
        if (debuggable) Log.d("LiveSDK.HTTP", "→ $method $url query=$query body=$body")
    }

    @JvmStatic fun logSuccess(code: Int, method: String, url: String, json: JSONObject?, elapsedMs: Long) {
        if (debuggable) Log.d("LiveSDK.HTTP", "← $code $method $url ${elapsedMs}ms $json")
    }

    /**
     * A null code prints as "null", and a null body prints as nothing.
     */
    @JvmStatic fun logFailure(code: Int?, method: String, url: String, msg: String?, body: Any?, elapsedMs: Long) {
        Log.w("LiveSDK.HTTP", "✗ $code $method $url ${elapsedMs}ms $msg ${body ?: ""}")
    }
}
