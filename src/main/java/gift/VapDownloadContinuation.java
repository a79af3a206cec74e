package gift;

/** downloadWithRetry continuation. */
@g4.e_2(
        c = "com.zb.live.gift.VapFileCache",
        f = "VapFileCache.kt",
        l = {98},
        m = "downloadWithRetry")
public final class VapDownloadContinuation extends g4.c_2 {
    // These fields hold the suspended call's state between resumptions.
    public VapFileCache cache;
    public String url;
    public int retries;
    public Object result;
    public int label;
    public final VapFileCache vapCache;

    public VapDownloadContinuation(
            VapFileCache vapCache, e4.d_2<? super VapDownloadContinuation> completion) {
        super((e4.d_2) completion);
        this.vapCache = vapCache;
    }

    @Override
    public final Object h(Object result) {
        this.result = result;
        // Records the result, sets label's top bit and re-enters fetchWithRetry with this object
        // instead of a url.
        this.label |= Integer.MIN_VALUE;
        return VapFileCache.fetchWithRetry(this.vapCache, null, this);
    }
}
