/*
 * Maps http(s) gift URLs to MD5-named files in a private cache directory and downloads missing
 * ones with OkHttp. resolveLocalFile is the entry point: it returns an existing local or cached
 * file, and otherwise starts or joins a single shared download per trimmed source, tracked in
 * inFlight until it completes. fetchWithRetry wraps download with one retry for retryable failures
 * and deletes the cache files for that URL before retrying.
 */
package gift

import android.content.Context
import java.io.File
import java.io.IOException
import java.security.MessageDigest
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * VAP 网络资源：本地缓存文件；同一 URL 并发去重。
 */
class VapFileCache(context: Context) {
    /**
     * retryable marks failures worth one more attempt in fetchWithRetry: timeouts, rate limits,
     * server errors and empty bodies.
     */
    class DownloadException(message: String, val retryable: Boolean) : IllegalStateException(message)

    private val httpClient = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .build()

    private val cacheDir = File(context.cacheDir, "live_gift_vap").apply { mkdirs() }
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Keyed by trimmed source; an entry lives only while its download runs, so later callers are
     * served by the file check instead.
     */
    private val inFlight = ConcurrentHashMap<String, Deferred<File>>()

    fun cacheFileFor(url: String): File? {
        if (url.isBlank() || !url.contains("://")) return null
        val lower = url.lowercase()
        if (!lower.startsWith("http://") && !lower.startsWith("https://")) return null
        // The name is the MD5 hex of the full URL including its query, so two URLs that differ
        // only in the query get separate files.
        val hash = MessageDigest.getInstance("MD5").digest(url.toByteArray(Charsets.UTF_8))
            .joinToString("") { "%02x".format(it) }
        val path = url.substringBefore('?').substringBefore('#').lowercase()
        val ext = when {
            path.endsWith(".svga") -> ".svga"
            path.endsWith(".mp4") -> ".mp4"
            else -> ".bin"
        }
        return File(cacheDir, "$hash$ext")
    }

    fun contains(url: String): Boolean = cacheFileFor(url.trim())?.let { it.exists() && it.length() > 0L } == true

    fun deleteCached(url: String): Boolean {
        val target = cacheFileFor(url.trim()) ?: return false
        val tmp = File(cacheDir, "${target.name}.tmp")
        val deletedTarget = !target.exists() || target.delete()
        val deletedTmp = !tmp.exists() || tmp.delete()
        return deletedTarget && deletedTmp
    }

    fun download(url: String): File {
        val target = cacheFileFor(url) ?: throw IllegalArgumentException("unsupported gift url=$url")
        // Downloads write to a .tmp file and move it into place afterwards, so a non-empty target
        // is treated as finished.
        if (target.exists() && target.length() > 0L) return target
        val tmp = File(cacheDir, "${target.name}.tmp")
        if (tmp.exists()) tmp.delete()
        val request = Request.Builder().url(url).get().build()
        httpClient.newCall(request).execute().use { response ->
            val code = response.code
            if (!response.isSuccessful) {
                throw DownloadException(
                    "gift download HTTP $code url=$url",
                    retryable = (code == 408 || code == 429 || code in 500..599)
                )
            }
            val body = response.body ?: throw DownloadException("gift empty body url=$url", true)
            tmp.outputStream().use { out ->
                body.source().inputStream().copyTo(out)
            }
            if (!tmp.exists() || tmp.length() <= 0L) {
                tmp.delete()
                throw DownloadException("gift empty download url=$url", true)
            }
            // If the rename fails, copy and then delete, so the target still ends up in place.
            if (!tmp.renameTo(target)) {
                tmp.copyTo(target, overwrite = true)
                tmp.delete()
            }
            return target
        }
    }

    suspend fun resolveLocalFile(source: String): File {
        val trimmed = source.trim()
        val local = when {
            trimmed.startsWith("file://") -> File(trimmed.removePrefix("file://")).takeIf { it.exists() && it.length() > 0L }
            trimmed.startsWith("/") && !trimmed.startsWith("//") -> File(trimmed).takeIf { it.exists() && it.length() > 0L }
            else -> cacheFileFor(trimmed)?.takeIf { it.exists() && it.length() > 0L }
        }
        if (local != null) return local
        // LAZY so that a caller who loses the race can discard its Deferred without ever starting
        // a second download.
        val deferred = scope.async(start = CoroutineStart.LAZY) { fetchWithRetry(trimmed) }
        val shared = inFlight.putIfAbsent(trimmed, deferred)
        if (shared != null) {
            deferred.cancel()
            return shared.await()
        }
        // Removes only this exact Deferred, so a newer entry under the same key is left alone.
        deferred.invokeOnCompletion { inFlight.remove(trimmed, deferred) }
        deferred.start()
        return deferred.await()
    }

    suspend fun fetchWithRetry(url: String): File {
        var retryUsed = 0
        while (true) {
            try {
                return download(url)
            } catch (t: Throwable) {
                val retryable = t is IOException || (t is DownloadException && t.retryable)
                // At most one retry: e.g. a 503 followed by another 503 deletes leftovers and
                // rethrows the second error, while a 404 is rethrown at once.
                if (retryUsed >= 1 || !retryable) {
                    if (retryable) deleteCached(url)
                    throw t
                }
                deleteCached(url)
                retryUsed++
                delay(400L)
            }
        }
    }
}
