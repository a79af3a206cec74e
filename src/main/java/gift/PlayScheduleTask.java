/*
 * Runs a scheduled play request on the manager's handler. It rechecks the epoch captured at
 * scheduling time and the referenced container. Only if both still hold does it append a PlayItem
 * to the pending queue and call playNext. The callback receives false for a dropped or skipped
 * request, and true once the item is queued, before playback starts.
 */
package gift;

import android.util.Log;
import android.view.ViewGroup;

import app.bridge.PlayedCallback;

import java.lang.ref.Reference;

/**
 * Queues a scheduled play unless the manager was stopped meanwhile or has no container,
 * and reports the outcome to the callback.
 */
public final class PlayScheduleTask implements Runnable {
    public final int token;
    public final GiftManager manager;
    public final String source;
    /**
     * Optional; when null, the outcome is simply not reported.
     */
    public final kotlin.jvm.functions.Function1 callback;
    public final int loops;
    public final boolean muted;

    public PlayScheduleTask(
            int token,
            GiftManager manager,
            String source,
            PlayedCallback callback,
            int loops,
            boolean muted) {
        this.token = token;
        this.manager = manager;
        this.source = source;
        this.callback = callback;
        this.loops = loops;
        this.muted = muted;
    }

    @Override
    public final void run() {
        int token = this.token;
        int loops = this.loops;
        boolean muted = this.muted;
        final GiftManager m = manager;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(m, "this$0");
        String source = this.source;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(source, "$source");
        kotlin.jvm.functions.Function1 callback = this.callback;
        // A changed epoch means the manager moved on after this request was scheduled, for example
        // token 3 against epoch 4.
        if (token != m.epoch) {
            Log.i("GiftManager", "play dropped — stopped after schedule source=" + source);
            if (callback != null) {
                callback.invoke(Boolean.FALSE);
            }
            return;
        }
        Reference ref = m.containerRef;
        ViewGroup container;
        if (ref != null) {
            container = (ViewGroup) ref.get();
        } else {
            container = null;
        }
        if (container == null) {
            Log.w("GiftManager", "play skipped — no container source=" + source);
            if (callback != null) {
                callback.invoke(Boolean.FALSE);
            }
            return;
        }
        m.pendingQueue.addLast(new GiftManager.PlayItem(source, loops, muted, token, 0));
        // The callback fires before playNext, so true means the item was queued, not that it
        // played.
        if (callback != null) {
            callback.invoke(Boolean.TRUE);
        }

        m.playNext();
    }
}
