/*
 * Handles a slot's first remote audio frame after RtcEventHandler posts it to the slot manager's
 * handler. It records the remote uid on the slot and reapplies the slot's audio mute. It then logs
 * RTC_FIRST_AUDIO with the elapsed value and tells the fallback listener the room and uid.
 */
package app.rtc;

import io.agora.rtc2.RtcEngineEx;

public final class FirstAudioTask implements Runnable {


    public final RtcSlotManager channel;

    public final RtcSlotManager.Slot slot;

    public final int uid;

    public final int elapsed;


    public FirstAudioTask(RtcSlotManager channel, RtcSlotManager.Slot slot, int uid, int elapsed) {
        this.channel = channel;
        this.slot = slot;
        this.uid = uid;
        this.elapsed = elapsed;
    }

    @Override
    public final void run() {
        RtcSlotManager channel = this.channel;
        RtcSlotManager.Slot slot = this.slot;
        String roomId = slot.roomId;

        // The slot must still be the one registered for its room; a slot that was replaced or
        // removed makes the task a no-op, so late audio callbacks change nothing.
        if (channel.slotsByRoom.get(roomId) == slot) {
            int uid = this.uid;
            slot.remoteUid = uid;
            RtcEngineEx rtcEngineEx = channel.engine;
            // Without an engine the uid is still stored, but the mute, the log and the listener
            // call are skipped.
            if (rtcEngineEx != null) {
                channel.muteAudioIfNeeded(rtcEngineEx, slot, "first_audio");
                String msg = "RTC_FIRST_AUDIO room=" + roomId + " uid=" + uid + " elapsed=" + this.elapsed;
                channel.logSink.invoke(msg);
                kotlin.jvm.functions.Function2 listener = channel.fallbackListener;
                if (listener != null) {
                    listener.invoke(roomId, uid);
                }
            }
        }
    }
}
