/*
 * Downloads and decodes cover images by URL and keeps them in a process-wide memory cache limited
 * by kilobytes of pixel data. getCachedBitmap only reads the cache. loadBitmap checks the cache,
 * then locks on an object shared by every caller for the same URL, checks again, fetches on the
 * calling thread and caches the result. A lock object stays in inFlight only while a load for its
 * URL is running.
 */
package feed;

import kotlin.text.StringsKt;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.Result;
import kotlin.ResultKt;
import logging.AppLog;
import kotlinx.coroutines.sync.Semaphore;
import kotlinx.coroutines.sync.SemaphoreKt;

public final class CoverCache {
    public static final LruCache<String, Bitmap> bitmapCache;
    public static final ConcurrentHashMap<String, Object> inFlight;
    public static final Semaphore decodeLimiter;

    static {
        // Cache size is in kilobytes: a sixteenth of the heap, at least 12.
        int max = Math.max(12, (int) (Runtime.getRuntime().maxMemory() / 1024 / 16));
        // sizeOf weighs each entry, so the limit counts kilobytes rather than entries; a 256 MB
        // heap gives 262144 / 16 = 16384 KB.
        bitmapCache = new LruCache<String, Bitmap>(max) {
            @Override
            public final int sizeOf(String key, Bitmap value) {
                // Integer division rounds down: a 100x100 ARGB_8888 bitmap of 40000 bytes counts
                // as 39.
                return value.getByteCount() / 1024;
            }
        };
        inFlight = new ConcurrentHashMap<>();
        decodeLimiter = SemaphoreKt.Semaphore(2, 0);
    }

    public static Bitmap getCachedBitmap(String url) {
        if (StringsKt.isBlank(url)) {
            return null;
        }
        return bitmapCache.get(url);
    }

    /**
     * Blocks the calling thread through connect, read and decode. Returns null for a blank URL, a
     * failed fetch or data the decoder rejects; none of these is cached, so the next call tries
     * again.
     */
    public static Bitmap loadBitmap(String url) {
        if (StringsKt.isBlank(url)) {
            return null;
        }
        Bitmap bitmap = getCachedBitmap(url);
        if (bitmap != null) {
            return bitmap;
        }
        // One lock per URL, so concurrent loads of the same cover download it once.
        Object lock = inFlight.get(url);
        if (lock == null) {
            lock = new Object();
            // If another thread registered a lock between the get and here, putIfAbsent returns
            // that lock and this call adopts it, so both threads share one object.
            Object existing = inFlight.putIfAbsent(url, lock);
            if (existing != null) {
                lock = existing;
            }
        }
        synchronized (lock) {
            // A thread that waited on the lock finds the bitmap the first holder cached and skips
            // a second download.
            Bitmap cached = getCachedBitmap(url);
            if (cached != null) {
                return cached;
            }
            Object result;
            try {
                URLConnection connection = new URL(url).openConnection();
                // Connect and read each time out after 5000 ms, and a timeout becomes a logged
                // failure below.
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);
                connection.setUseCaches(true);
                try {
                    InputStream inputStream = connection.getInputStream();
                    Bitmap decoded;
                    try {
                        decoded = BitmapFactory.decodeStream(inputStream);
                    } catch (Throwable e) {
                        kotlin.io.CloseableKt.closeFinally(inputStream, e);
                        throw e;
                    }
                    kotlin.io.CloseableKt.closeFinally(inputStream, null);
                    result = decoded;
                } finally {
                    HttpURLConnection httpConnection;
                    if (connection instanceof HttpURLConnection) {
                        httpConnection = (HttpURLConnection) connection;
                    } else {
                        httpConnection = null;
                    }
                    if (httpConnection != null) {
                        httpConnection.disconnect();
                    }
                }
            } catch (Throwable e) {
                // Every Throwable is wrapped instead of thrown, so the logging, caching and
                // inFlight cleanup below always run.
                result = ResultKt.createFailure(e);
            }
            Throwable error = result instanceof Result.Failure ? ((Result.Failure) result).exception : null;
            if (error != null) {
                String message = "decode failed url=" + url + " msg=" + error.getMessage();
                AppLog.warn("CoverCache", message, null);
            }
            Bitmap decodedBitmap = (Bitmap) (!(result instanceof Result.Failure) ? result : null);
            if (decodedBitmap != null && !StringsKt.isBlank(url)) {
                bitmapCache.put(url, decodedBitmap);
            }
            // Removed only after the put, so a later caller hits the cache before it needs a lock.
            inFlight.remove(url);
            return decodedBitmap;
        }
    }
}
