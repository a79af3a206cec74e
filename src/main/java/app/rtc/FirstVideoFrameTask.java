/*
 * Handles a slot's first physically rendered remote video frame on the slot manager's handler
 * thread. When its checks pass, it marks the slot as having a first frame and clears the recycled
 * flag. It then binds the remote video to the uid and unmutes audio. If an engine exists it also
 * reapplies the mute, logs both an event and a line, and notifies the first-frame listener.
 */
package app.rtc;

import app.live.core.AppUtils;
import app.player.FirstFrameKind;

import io.agora.rtc2.RtcEngineEx;

public final class FirstVideoFrameTask implements Runnable {

    public final RtcSlotManager channel;

    public final RtcSlotManager.Slot slot;

    /**
     * The slot's generation when the engine callback fired; if slot.generation has changed since
     * then, the task does nothing.
     */
    public final int generation;

    public final int uid;

    public final int width;

    public final int height;


    public FirstVideoFrameTask(RtcSlotManager channel, RtcSlotManager.Slot slot, int generation, int uid, int width, int height) {
        this.channel = channel;
        this.slot = slot;
        this.generation = generation;
        this.uid = uid;
        this.width = width;
        this.height = height;
    }

    @Override
    public final void run() {
        RtcSlotManager channel = this.channel;
        RtcSlotManager.Slot slot = this.slot;
        String roomId = slot.roomId;

        // Applies the same staleness checks as video state changes. AppUtils.isFirstFrameAccepted
        // must also accept a physical first frame for the slot's recycled flag.
        if (channel.slotsByRoom.get(roomId) == slot && slot.generation == this.generation
                && channel.findCanvas(slot) != null
                && AppUtils.isFirstFrameAccepted(FirstFrameKind.PHYSICAL_FIRST_FRAME, slot.recycled)) {
            // Setting this makes RemoteVideoStateTask skip its decoding-based first-frame path for
            // the same slot.
            slot.firstFrameReceived = true;
            // Cleared so that later first-frame acceptance checks for this slot see recycled as
            // false.
            slot.recycled = false;
            int uid = this.uid;
            slot.remoteUid = uid;
            channel.bindRemoteVideo(slot, uid);
            channel.unmuteAudioAfterVideo(slot);
            // There is no firstFrameReceived check on this path, so the listener can fire here
            // even after a decoding-based report for the same slot.
            RtcEngineEx engine = channel.engine;
            if (engine != null) {
                channel.muteAudioIfNeeded(engine, slot, "first_video");
                String details = "room=" + roomId + " uid=" + uid + " " + this.width + "x" + this.height;
                channel.eventLogger.invoke("ex.firstFrame", details);
                String msg = "RTC_DUAL_FIRST_FRAME room=" + roomId + " uid=" + uid;
                channel.logSink.invoke(msg);
                kotlin.jvm.functions.Function2 listener = channel.firstFrameListener;
                if (listener != null) {
                    listener.invoke(roomId, uid);
                }
            }
        }
    }
}
