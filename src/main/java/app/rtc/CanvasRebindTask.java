/*
 * Runs after a canvas rebind and treats it as the slot's first video frame, but only when the slot
 * is still the one registered for its room, has the same generation, has no first frame yet, and
 * still has this canvas. It also requires that a synthesized first frame is accepted for the slot,
 * that the slot is joined, and that its remote uid equals the given non-zero uid. It then binds
 * remote video and unmutes audio. When an engine exists it also rechecks the audio mute, logs the
 * event and notifies the first-frame listener.
 */
package app.rtc;

import android.view.TextureView;

import io.agora.rtc2.RtcEngineEx;

import java.util.LinkedHashMap;

import app.live.core.AppUtils;
import app.player.FirstFrameKind;

import kotlin.jvm.functions.Function2;

/**
 * Treats a canvas rebind as the slot's first frame when the slot is still current, joined
 * and bound to the expected uid.
 */
public final class CanvasRebindTask implements Runnable {

    public final RtcSlotManager manager;
    public final RtcSlotManager.Slot slot;
    public final int generation;
    public final TextureView canvas;
    public final int uid;

    public CanvasRebindTask(RtcSlotManager manager, RtcSlotManager.Slot slot, int generation, TextureView canvas, int uid) {
        this.manager = manager;
        this.slot = slot;
        this.generation = generation;
        this.canvas = canvas;
        this.uid = uid;
    }

    @Override
    public final void run() {
        RtcSlotManager mgr = manager;
        RtcSlotManager.Slot s = slot;
        TextureView tv = canvas;
        LinkedHashMap map = mgr.slotsByRoom;
        Object val = s.roomId;
        // Reference check: a slot replaced for the same room makes this task a no-op.
        if (map.get(val) != s) return;
        if (s.generation != generation) return;
        if (s.firstFrameReceived) return;
        // The canvas must be the same TextureView object that was rebound, not merely an equal
        // one.
        if (mgr.findCanvas(s) != tv) return;
        if (!AppUtils.isFirstFrameAccepted(FirstFrameKind.SYNTHESIZED, s.recycled)) return;
        if (s.state != RoomState.JOINED) return;
        int u = uid;
        if (!AppUtils.isNonZero(u)) return;
        if (s.remoteUid != u) return;
        // The flag is set before binding, so a second task for the same slot stops at the
        // firstFrameReceived check.
        s.firstFrameReceived = true;
        mgr.bindRemoteVideo(s, u);
        mgr.unmuteAudioAfterVideo(s);

        RtcEngineEx engine = mgr.engine;
        // Without an engine, the binding and unmute still happen, but the mute recheck, the log
        // and the listener are skipped.
        if (engine != null) {
            mgr.muteAudioIfNeeded(engine, s, "canvas_rebind");
            String logMsg = new StringBuilder()
                    .append("RTC_DUAL_FIRST_FRAME room=")
                    .append((String) val)
                    .append(" uid=")
                    .append(u)
                    .append(" via=canvas_rebind")
                    .toString();
            mgr.logSink.invoke(logMsg);
            Function2 cb = mgr.firstFrameListener;
            if (cb != null) {
                cb.invoke(val, u);
            }
        }
    }
}
