/*
 * Shares one Runnable between two unrelated deferred actions, chosen by kind, with untyped fields
 * whose meaning each constructor fixes. Kind 0 comes from a VAP failure callback and reports a
 * decode failure to the manager, but only while the item, its epoch and the AnimView are all still
 * current. Kind 1 comes from the room dialog transition and ends a frame wait that timed out. It
 * calls finishCapture with the captured token, the completion callback and the shared flag and
 * timeout holders.
 */
package gift;

import android.util.Log;

import com.tencent.qgame.animplayer.AnimView;

import app.live.container.WebViewSnapshotter;

import logging.AppLog;

/**
 * Kind 0 handles a VAP decode failure; any other kind ends a timed-out frame wait
 * of the room dialog transition.
 */
public final class VapFailureOrHandoffTask implements java.lang.Runnable {

    /**
     * Set only by the constructors: 1 for the frame-wait timeout and 0 for the VAP failure.
     */
    public final int kind;
    public final java.lang.Object item;
    /**
     * Holds the VAP error type for kind 0 and the capture generation for kind 1.
     */
    public final int code;
    /**
     * Holds the manager for kind 0 but the finished flag for kind 1. Likewise, view and message
     * hold the timeout holder and the completion callback in kind 1.
     */
    public final java.lang.Object manager;
    public final java.lang.Object view;
    public final java.lang.Object message;

    /** Frame wait timeout → finishCapture. */
    public VapFailureOrHandoffTask(
            int token,
            WebViewSnapshotter h,
            kotlin.jvm.functions.Function0 complete,
            kotlin.jvm.internal.Ref.BooleanRef finished,
            kotlin.jvm.internal.Ref.ObjectRef timeout) {
        this.kind = 1;
        this.item = h;
        this.code = token;
        this.manager = finished;
        this.view = timeout;
        this.message = complete;
    }

    @Override
    public final void run() {
        final int k = kind;
        final int tok = code;
        switch (k) {
            case 0: {
                final GiftManager.PlayItem item =
                        (GiftManager.PlayItem) this.item;
                final GiftManager m = (GiftManager) manager;
                final AnimView av = (AnimView) view;
                String msg = (String) message;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(item, "$item");
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(m, "this$0");
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(av, "$av");
                int token = m.epoch;
                // All three must match. For example, if the manager has already moved to another
                // item or recreated its AnimView, a late failure from the old one is ignored
                // instead of failing the new playback.
                if (item.epoch == token && m.currentItem == item && m.vapView == av) {
                    Log.e("GiftManager", "vap failed type=" + tok + " msg=" + msg
                            + " source=" + item.source);
                    m.handlePlaybackFailure(item, "vap_decode");
                }
                return;
            }
            default: {
                final WebViewSnapshotter h = (WebViewSnapshotter) this.item;
                final kotlin.jvm.internal.Ref.BooleanRef finished = (kotlin.jvm.internal.Ref.BooleanRef) manager;
                final kotlin.jvm.internal.Ref.ObjectRef timeout = (kotlin.jvm.internal.Ref.ObjectRef) view;
                final kotlin.jvm.functions.Function0 complete = (kotlin.jvm.functions.Function0) message;
                WebViewSnapshotter.SnapshotHelper s = WebViewSnapshotter.HELPER;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(h, "this$0");
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(finished, "$finished");
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(timeout, "$timeout");
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(complete, "$complete");
                // The message is logged only for a live, current generation, but finishCapture
                // is called either way.
                if (!h.released && tok == h.generation) {
                    AppLog.INSTANCE.getClass();
                    AppLog.log("RoomDialogTransition",
                            "Frame wait timed out; completing handoff", null);
                }
                WebViewSnapshotter.finishCapture(tok, h, complete, finished, timeout);
                return;
            }
        }
    }

    /** VAP decoder failure → handlePlaybackFailure. */
    public VapFailureOrHandoffTask(
            GiftManager.PlayItem item,
            GiftManager manager,
            AnimView av,
            int type,
            String msg) {
        this.kind = 0;
        this.item = item;
        this.manager = manager;
        this.view = av;
        this.code = type;
        this.message = msg;
    }
}
