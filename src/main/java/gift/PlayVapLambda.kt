/*
 * Same flow as the SVGA path, but the resolved file goes straight to the VAP view's startPlay and
 * is logged with its loop count.
 */
package gift

import android.util.Log
import com.tencent.qgame.animplayer.AnimView
import java.util.concurrent.CancellationException

/**
 * VAP 播放入口：
 * - 解析 source，本地文件直接播
 * - 网络文件走本地缓存，下载/播放失败时清空当前 item
 */
private suspend fun GiftManager.playVap(source: String, view: AnimView, playEpoch: Int, item: GiftManager.PlayItem) {
    try {
        val local = resourceCache.resolveLocalFile(source)
        // Re-checked after resolveLocalFile suspends, since the view or container may have been
        // swapped or released meanwhile.
        if (vapView !== view || containerRef?.get() == null) return
        if (playEpoch != epoch || currentItem !== item) return
        view.startPlay(local)
        Log.i("GiftManager", "playing vap file=${local.absolutePath} source=$source loops=${item.loops}")
    } catch (e: CancellationException) {
        // Cancelled: finish quietly without clearing the current item.
    } catch (t: Throwable) {
        Log.e("GiftManager", "vap download/play failed source=$source", t)
        clearCurrentItem(item)
    }
}
