package app.rtc;

import android.view.TextureView;

import io.agora.rtc2.RtcEngineEx;

import app.live.core.AppUtils;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

/**
 * Probe loop that promotes the host once the room's render snapshot reports a first frame.
 *
 * <p>Between attempts it nudges the video stream and rebinds the feed canvas; after enough
 * attempts it tries to promote the target uid directly.
 */
public final class PromoteProbeTask implements Runnable {

    /**
     * This is the retry generation at scheduling time. Bumping the controller's generation cancels
     * every queued probe.
     */
    public final int generation;
    public final LiveRtcManager controller;
    public final String roomId;
    /**
     * The count is shared, so it survives reposting this same runnable.
     */
    public final Ref.IntRef attempts;
    public final int fallbackUid;

    public PromoteProbeTask(int generation, LiveRtcManager controller, String roomId, Ref.IntRef attempts, int fallbackUid) {
        this.generation = generation;
        this.controller = controller;
        this.roomId = roomId;
        this.attempts = attempts;
        this.fallbackUid = fallbackUid;
    }

    @Override
    public final void run() {
        // Abort if generation has changed
        if (generation != controller.retryGeneration) {
            return;
        }
        // Abort if room no longer matches
        if (!Intrinsics.areEqual(controller.joinedRoomId, roomId)) {
            return;
        }
        // Abort if the connection is gone
        if (controller.connection == null) {
            return;
        }

        Ref.IntRef r = attempts;
        // Only probes that pass the guards above are counted.
        r.element++;

        RtcSlotManager.SlotSnapshot snapshot = controller.feedManager.snapshotSlot(roomId);
        boolean frameReady = snapshot != null && snapshot.firstFrame;
        int snapshotUid = snapshot != null ? snapshot.remoteUid : 0;
        controller.log("RTC_PERF phase=promote_probe room=" + roomId
                + " attempt=" + r.element
                + " frame=" + (frameReady ? 1 : 0)
                + " uid=" + snapshotUid
                + " primaryFrame=" + controller.firstFrameSeen);

        // Target preference is the snapshot's remote uid, then fallbackUid, then the snapshot's
        // host uid. 0 means none was found.
        int targetUid = 0;
        if (snapshot != null && AppUtils.isNonZero(snapshot.remoteUid)) {
            targetUid = snapshot.remoteUid;
        } else if (AppUtils.isNonZero(fallbackUid)) {
            targetUid = fallbackUid;
        } else if (snapshot != null && AppUtils.isNonZero(snapshot.hostUid)) {
            targetUid = snapshot.hostUid;
        }

        // Frame is ready for the snapshot's uid -- promote to live
        if (snapshot != null && snapshot.firstFrame
                && AppUtils.isNonZero(snapshot.remoteUid)) {
            LiveRtcManager.handleHostFirstFrame(snapshot.remoteUid, controller);
            return;
        }

        // Nudge the video stream and refresh canvas binding
        RtcEngineEx nudgeEngine = controller.getRtcEngineEx();
        if (nudgeEngine != null) {
            controller.feedManager.nudgeVideo(nudgeEngine, roomId);
        }
        TextureView canvas = controller.feedTexture;
        if (canvas != null) {
            controller.feedManager.rebindCanvas(roomId, canvas, false);
        }

        // After enough attempts, try to promote the target uid directly
        if (r.element >= 4) {
            if (AppUtils.isNonZero(targetUid)) {
                if (controller.feedManager.onRemoteFrame(targetUid, roomId, "promote_probe")) {
                    LiveRtcManager.handleHostFirstFrame(targetUid, controller);
                    return;
                }
            }
        }

        // Schedule another probe if under max attempts
        if (r.element < 8) {
            // At most 8 counted attempts, 120 ms apart. The eighth runs about 840 ms after the
            // first.
            controller.mainHandler.postDelayed(this, 120L);
        }
    }
}
