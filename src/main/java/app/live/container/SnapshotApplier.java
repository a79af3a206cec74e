/*
 * The result step of a snapshot request. It receives the captured bitmap and discards it if the
 * snapshotter was released or has moved on; otherwise it applies the bitmap and signals
 * completion.
 */
package app.live.container;

import android.graphics.Bitmap;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * 快照捕获完成后调用：仅当快照器尚未释放且本次请求仍是最新一次时，才采用生成的 bitmap 并通知完成。
 */
public final class SnapshotApplier extends Lambda implements Function1 {
    public final WebViewSnapshotter owner;
    public final int requestId;
    public final Function0<Unit> onDone;

    public SnapshotApplier(WebViewSnapshotter webViewSnapshotter, int requestId, Function0<Unit> captureCompleteCallback) {
        super(1);
        this.owner = webViewSnapshotter;
        this.requestId = requestId;
        this.onDone = captureCompleteCallback;
    }

    @Override
    public final Object invoke(Object obj) {
        Bitmap bitmap = (Bitmap) obj;
        WebViewSnapshotter webViewSnapshotter = this.owner;
        // If requestId does not match generation, this result is stale, and onDone is not called
        // either.
        if (webViewSnapshotter.released || this.requestId != webViewSnapshotter.generation) {
            return Unit.INSTANCE;
        }
        // A null bitmap leaves the previous snapshot in place, but onDone still runs.
        if (bitmap != null) {
            webViewSnapshotter.overlay.setSnapshot(bitmap);
        }
        this.onDone.invoke();
        return Unit.INSTANCE;
    }
}
