/*
 * Packs three unrelated deferred callbacks into one Runnable chosen by kind. Each carries an
 * untyped target, payload, source string and int token, which the matching constructor fills in.
 * Each branch first checks that the state it was posted for still holds: a matching epoch and
 * item, the same slot still registered for its room, or a matching pending-join generation. If
 * that state is stale, the branch does nothing, so callbacks that arrive late after a stop, a
 * replacement or a newer join are ignored.
 */
package gift;

import android.util.Log;

import io.agora.rtc2.RtcEngineEx;

import logging.AppLog;
import app.rtc.LiveRtcManager;
import app.rtc.RtcSlotManager;

/**
 * Kind 0 handles an SVGA parse failure, kind 1 a dual-room channel join,
 * any other kind a leave confirmation timeout.
 */
public final class DeferredGiftAction implements java.lang.Runnable {

    /**
     * Set only by the constructors, to 0, 1 or 2; the value 2 reaches the default branch of run().
     */
    public final int kind;
    /**
     * Its meaning depends on kind: the playback epoch at post time, the joined uid, or the
     * pending-join generation.
     */
    public final int token;
    public final java.lang.Object target;
    public final java.lang.Object payload;
    public final String source;

    /** SVGA parse failure → handlePlaybackFailure(item, "svga_parse"). */
    public DeferredGiftAction(
            int token, GiftManager manager, GiftManager.PlayItem item, String source) {
        this.kind = 0;
        this.token = token;
        this.target = manager;
        this.payload = item;
        this.source = source;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                final GiftManager.PlayItem item =
                        (GiftManager.PlayItem) this.payload;
                final GiftManager h = (GiftManager) this.target;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(h, "this$0");
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(item, "$item");
                String source = this.source;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(source, "$source");
                // Example: the action was posted with token 5, but epoch has since moved to 6, so
                // the failure is dropped. It is also dropped when a different item is now current.
                int token = h.epoch;
                if (this.token == token && h.currentItem == item) {
                    Log.e("GiftManager", "svga parse failed source=" + source);
                    h.handlePlaybackFailure(item, "svga_parse");
                }
                return;
            }
            case 1: {
                final RtcSlotManager h = (RtcSlotManager) this.target;
                final RtcSlotManager.Slot slot =
                        (RtcSlotManager.Slot) this.payload;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(h, "this$0");
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(slot, "$slot");
                String roomId = slot.roomId;
                // Identity check: if the room's slot was removed or replaced after the join began,
                // this stale join result is ignored.
                if (h.slotsByRoom.get(roomId) == slot) {
                    RtcEngineEx engine = h.engine;
                    // Without an engine, nothing is muted or logged.
                    if (engine != null) {
                        h.muteAudioIfNeeded(engine, slot, "preload_joined");
                        String cid = this.source;
                        String msg = "room=" + roomId + " ch=" + cid + " uid=" + this.token;
                        h.eventLogger.invoke("ex.onJoinOk", msg);
                        // Only the log-sink message turns a null channel id into an empty string;
                        // the event-log text would show "null".
                        h.logSink.invoke(
                                "RTC_DUAL_JOIN_OK room=" + roomId + " ch="
                                        + (cid == null ? "" : cid));
                    }
                }
                return;
            }
            default: {
                final LiveRtcManager h = (LiveRtcManager) this.target;
                int token = this.token;
                String roomId = this.source;
                String channel = (String) this.payload;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(h, "this$0");
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(roomId, "$roomId");
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(channel, "$channel");
                LiveRtcManager.PendingAudienceJoin pending = h.pendingJoin;
                // Only the join whose generation matches this timeout's token goes ahead. A newer
                // pending join, or none at all, makes this a no-op.
                if (pending != null && pending.generation == token) {
                    String msg = "leave ok timeout — joining room="
                            + roomId
                            + " channel="
                            + channel;
                    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(msg, "msg");
                    // The warning reaches Logcat only when AppLog.debuggable is set.
                    if (AppLog.debuggable) {
                        Log.w("LiveSDK.RTC", msg);
                    }

                    // The flag is cleared before runPendingJoin runs.
                    h.joinPending = false;
                    LiveRtcManager.runPendingJoin(h);
                }

                return;
            }
        }
    }

    /** Dual-room channel join success. */
    public DeferredGiftAction(
            RtcSlotManager manager,
            RtcSlotManager.Slot slot,
            String channel,
            int uid) {
        this.kind = 1;
        this.target = manager;
        this.payload = slot;
        this.source = channel;
        // The uid is stored in token and later printed in the join log line.
        this.token = uid;
    }

    /** Leave-confirm timeout → join pending channel. */
    public DeferredGiftAction(
            LiveRtcManager manager, int token, String roomId, String channel) {
        this.kind = 2;
        this.target = manager;
        this.token = token;
        this.source = roomId;
        this.payload = channel;
    }
}
