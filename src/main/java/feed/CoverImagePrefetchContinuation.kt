package feed

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive

/** 并行预热封面图：跳过空白及已缓存的地址，下载并发受 decodeLimiter 限制 */
suspend fun prefetchCovers(urls: List<String>) {
    coroutineScope {
        val tasks = urls
            .asSequence()
            .filter { it.isNotBlank() && CoverCache.getCachedBitmap(it) == null }
            .distinct()
            .map { url ->
                async(Dispatchers.IO) {
                    // Every URL gets its own task at once, but only decodeLimiter's permits bound
                    // how many download together. The finally block releases the permit even on
                    // failure or cancellation.
                    CoverCache.decodeLimiter.acquire()
                    try {
                        // Waiting for a permit can outlast cancellation, so check again before
                        // starting a download.
                        currentCoroutineContext().ensureActive()
                        CoverCache.loadBitmap(url)
                    } finally {
                        CoverCache.decodeLimiter.release()
                    }
                }
            }
            .toList()
        tasks.awaitAll()
    }
}
