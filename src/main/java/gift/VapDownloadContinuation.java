/*
 * Holds the suspended state of a retrying download: the cache, url, retry count, last result and
 * state label. When resumed, invokeSuspend stores the result, sets the sign bit of label, and
 * calls fetchWithRetry again with this same object.
 */
package gift;

/** downloadWithRetry continuation. */
@kotlin.coroutines.jvm.internal.DebugMetadata(
        c = "com.zb.live.gift.VapFileCache",
        f = "VapFileCache.kt",
        l = {98},
        m = "downloadWithRetry")
public final class VapDownloadContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public VapFileCache cache;
    public String url;
    public int retries;
    public Object result;
    public int label;
    public final VapFileCache vapCache;

    public VapDownloadContinuation(
            VapFileCache vapCache, kotlin.coroutines.Continuation<? super VapDownloadContinuation> completion) {
        super((kotlin.coroutines.Continuation) completion);
        this.vapCache = vapCache;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.vapCache.fetchWithRetry(this.url, this);
    }
}
