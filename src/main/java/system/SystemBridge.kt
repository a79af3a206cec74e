package system

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri

/** Platform services the bridge uses: clipboard, image picking, external links and the pay page. */
class SystemBridge(private val context: Context, private val payLauncher: (String) -> Any?) {
    /** Set by the visible container; answers (path, error). */
    @Volatile var imagePicker: (((String?, String?) -> Unit) -> Unit)? = null

    fun copyText(text: String, label: String): Boolean = runCatching {
        val cm = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        cm.setPrimaryClip(ClipData.newPlainText(label, text))
    }.isSuccess

    fun pickImage(callback: (String?, String?) -> Unit) {
        val picker = imagePicker
        if (picker == null) callback(null, "no active container") else picker(callback)
    }

    fun openUrl(url: String): Boolean = runCatching {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }.isSuccess

    fun openPay(url: String) { payLauncher(url) }
}
