/*
 * Applies a remote video state change to a slot on the slot manager's handler thread.
 * RtcEventHandler forwards only states 1 and 2. State 2 can stand in as the slot's first frame
 * when no physical first frame has arrived. Every accepted run records the uid, reapplies the
 * audio mute and rebinds the remote video.
 */
package app.rtc;

import app.live.core.AppUtils;
import app.player.FirstFrameKind;

import io.agora.rtc2.RtcEngineEx;

public final class RemoteVideoStateTask implements Runnable {

    public final RtcSlotManager channel;
    public final RtcSlotManager.Slot slot;

    /**
     * The slot's generation captured when the callback fired; it is compared with the live value
     * to drop stale tasks.
     */
    public final int generation;
    public final int uid;
    public final int state;


    public RemoteVideoStateTask(
            RtcSlotManager channel,
            RtcSlotManager.Slot slot,
            int generation,
            int uid,
            int state) {
        this.channel = channel;
        this.slot = slot;
        this.generation = generation;
        this.uid = uid;
        this.state = state;
    }

    @Override
    public final void run() {
        RtcSlotManager channel = this.channel;
        RtcSlotManager.Slot slot = this.slot;
        String roomId = slot.roomId;

        // The task runs only when the slot is still registered for its room, has the same
        // generation and has a canvas; otherwise the whole task is skipped.
        if (channel.slotsByRoom.get(roomId) == slot && slot.generation == this.generation
                && channel.findCanvas(slot) != null) {
            int uid = this.uid;
            slot.remoteUid = uid;
            int state = this.state;
            // State 2 counts as a first frame only once per slot. It also needs
            // AppUtils.isFirstFrameAccepted to accept a decoding signal for this slot's recycled
            // flag.
            if (state == 2 && !slot.firstFrameReceived
                    && AppUtils.isFirstFrameAccepted(FirstFrameKind.DECODING, slot.recycled)) {
                slot.firstFrameReceived = true;
                // This path unmutes audio but, unlike the physical first-frame path, does not bind
                // before the listener call; binding happens below.
                channel.unmuteAudioAfterVideo(slot);
                String msg = "RTC_DUAL_FIRST_FRAME room=" + roomId + " uid=" + uid + " via=decoding";
                channel.logSink.invoke(msg);
                kotlin.jvm.functions.Function2 listener = channel.firstFrameListener;
                if (listener != null) {
                    listener.invoke(roomId, uid);
                }
            }

            // The mute and the bind run on every accepted state, not only the first; the reason
            // string carries the state, for example video_state_2.
            RtcEngineEx engine = channel.engine;
            if (engine != null) {
                channel.muteAudioIfNeeded(engine, slot, "video_state_" + state);
                channel.bindRemoteVideo(slot, uid);
            }
        }
    }

}
