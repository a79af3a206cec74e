/*
 * Resolves an SVGA source to a local file through the shared resource cache, then passes it to the
 * SVGA parser only if the request is still current; any failure other than cancellation clears the
 * item.
 */
package gift

import android.util.Log
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import java.util.concurrent.CancellationException

/**
 * SVGA 播放入口：
 * - 解析 source，本地文件直接播
 * - 网络文件走本地缓存，下载/播放失败时清空当前 item
 */
private suspend fun GiftManager.playSvga(
    source: String,
    view: SVGAImageView,
    playEpoch: Int,
    item: GiftManager.PlayItem,
    parseCompletion: SVGAParser.ParseCompletion
) {
    try {
        val local = resourceCache.resolveLocalFile(source)
        if (svgaView !== view || containerRef?.get() == null) return
        // The epoch and item checks drop a result that arrives after a newer play request replaced
        // this one during the suspend.
        if (playEpoch != epoch || currentItem !== item) return
        svgaParser.decodeFromInputStream(
            local.inputStream(),
            local.absolutePath,
            parseCompletion,
            true
        )
    } catch (e: CancellationException) {
        // Cancelled: finish quietly without clearing the current item.
    } catch (t: Throwable) {
        Log.e("GiftManager", "svga cache/play failed source=$source", t)
        clearCurrentItem(item)
    }
}
