/*
 * Deferred task over one slot whose action depends on kind: 0 clears first-frame state, any other
 * value handles a leave notice. Both act only if the slot is still the one registered for its
 * room, so a task for a slot that was left or replaced does nothing.
 */
package app.rtc;

public final class SlotRunnable implements Runnable {
    public final int kind;
    public final RtcSlotManager manager;
    public final RtcSlotManager.Slot slot;

    public SlotRunnable(RtcSlotManager rtcSlotManager, RtcSlotManager.Slot slot, int kind) {
        this.kind = kind;
        this.manager = rtcSlotManager;
        this.slot = slot;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        RtcSlotManager.Slot slot = this.slot;
        RtcSlotManager rtcSlotManager = this.manager;
        switch (kind) {
            case 0:
                // Reset the frame state if the slot is still current
                if (rtcSlotManager.slotsByRoom.get(slot.roomId) == slot) {
                    slot.firstFrameReceived = false;
                    // With remoteUid cleared, onRemoteFrame and nudgeVideo fall back to hostUid.
                    slot.remoteUid = 0;
                    return;
                }
                return;
            default:
                if (rtcSlotManager.slotsByRoom.get(slot.roomId) == slot) {
                    // A leave for a slot still JOINED is logged as spurious and ignored; in any
                    // other state, such as JOINING, the slot is marked LEAVING.
                    if (slot.state == RoomState.JOINED) {
                        StringBuilder builder = new StringBuilder("RTC_EX_LEAVE_SPURIOUS_IGNORE room=").append(slot.roomId).append(" active=");
                        String activeRoomId = rtcSlotManager.activeRoomId;
                        if (activeRoomId == null) {
                            activeRoomId = "";
                        }
                        builder.append(activeRoomId);
                        rtcSlotManager.logSink.invoke(builder.toString());
                        return;
                    }
                    slot.state = RoomState.LEAVING;
                    return;
                }
                return;
        }
    }
}
