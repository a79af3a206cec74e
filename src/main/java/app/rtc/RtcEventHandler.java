/*
 * Per-slot Agora event handler that turns engine callbacks into tasks posted on the slot manager's
 * handler. Most slot state is therefore changed on that handler's thread. The exception is
 * onJoinChannelSuccess, which writes the slot's state and local uid directly on the callback
 * thread. Callbacks about a remote uid first pass RtcSlotManager.isUidAllowed and are dropped
 * silently if it refuses. Video callbacks capture slot.generation before posting so that the tasks
 * can detect a slot that changed meanwhile.
 */
package app.rtc;

import gift.DeferredGiftAction;

import io.agora.rtc2.IRtcEngineEventHandler;

public final class RtcEventHandler extends IRtcEngineEventHandler {

    public final RtcSlotManager.Slot slot;

    public final RtcSlotManager channel;

    public RtcEventHandler(RtcSlotManager.Slot slot, RtcSlotManager channel) {
        super();
        this.slot = slot;
        this.channel = channel;
    }

    @Override
    public final void onFirstRemoteAudioFrame(int uid, int elapsed) {

        RtcSlotManager slotManager = this.channel;
        RtcSlotManager.Slot thisSlot = this.slot;


        // A uid refused for this slot produces no task, so the slot's remote uid is never
        // overwritten by another user.
        if (!RtcSlotManager.isUidAllowed(slotManager, thisSlot, uid)) {
            return;
        }
        slotManager.handler.post(new FirstAudioTask(slotManager, thisSlot, uid, elapsed));
    }

    @Override
    public final void onFirstRemoteVideoFrame(int uid, int width, int height, int elapsed) {
        RtcSlotManager slotManager = this.channel;
        RtcSlotManager.Slot thisSlot = this.slot;

        if (!RtcSlotManager.isUidAllowed(slotManager, thisSlot, uid)) {
            return;
        }
        // Read on the callback thread; FirstVideoFrameTask compares it with the live generation
        // when it runs.
        int generation = thisSlot.generation;
        String activeRoomId = slotManager.activeRoomId;
        // Logged before posting, so the line appears even when the task later discards the frame;
        // uidMatch is 1 when the uid equals the slot's hostUid.
        String msg = new StringBuilder("RTC_FRAME_CALLBACK path=ex room=").append(thisSlot.roomId)
                .append(" active=").append(activeRoomId == null ? "" : activeRoomId)
                .append(" uidMatch=").append(uid == thisSlot.hostUid ? 1 : 0)
                .append(" size=").append(width).append('x').append(height)
                .append(" elapsed=").append(elapsed).toString();
        slotManager.logSink.invoke(msg);
        slotManager.handler.post(new FirstVideoFrameTask(slotManager, thisSlot, generation, uid, width, height));
    }

    @Override
    public final void onJoinChannelSuccess(String channel, int uid, int elapsed) {

        RoomState roomState = RoomState.JOINED;
        RtcSlotManager.Slot thisSlot = this.slot;

        // Written directly rather than posted, so the state change is visible before the posted
        // DeferredGiftAction runs.
        thisSlot.state = roomState;
        thisSlot.localUid = uid;
        RtcSlotManager slotManager = this.channel;
        slotManager.handler.post(new DeferredGiftAction(slotManager, thisSlot, channel, uid));
    }

    @Override
    public final void onLeaveChannel(IRtcEngineEventHandler.RtcStats stats) {
        RtcSlotManager slotManager = this.channel;
        // No uid filter is applied here; leaving posts SlotRunnable with code 1, while
        // onUserOffline posts code 0.
        slotManager.handler.post(new SlotRunnable(slotManager, this.slot, 1));
    }

    @Override
    public final void onRemoteVideoStateChanged(int uid, int state, int reason, int elapsed) {

        RtcSlotManager slotManager = channel;
        RtcSlotManager.Slot thisSlot = slot;

        if (!RtcSlotManager.isUidAllowed(slotManager, thisSlot, uid)) {
            return;
        }
        int i = thisSlot.generation;
        // Only states 1 and 2 reach RemoteVideoStateTask; any other state is ignored without
        // logging.
        if (state == 1 || state == 2) {
            slotManager.handler.post(new RemoteVideoStateTask(slotManager, thisSlot, i, uid, state));
        }

    }

    @Override
    public final void onUserJoined(int uid, int elapsed) {

        RtcSlotManager slotManager = this.channel;
        RtcSlotManager.Slot thisSlot = this.slot;


        if (!RtcSlotManager.isUidAllowed(slotManager, thisSlot, uid)) {
            return;
        }
        // Posts the kind-0 ViewBindTask, which binds the preloaded slot's remote video once the
        // user joins.
        slotManager.handler.post(new ViewBindTask(slotManager, thisSlot, uid));
    }

    @Override
    public final void onUserOffline(int uid, int reason) {


        RtcSlotManager slotManager = this.channel;
        RtcSlotManager.Slot thisSlot = this.slot;


        if (!RtcSlotManager.isUidAllowed(slotManager, thisSlot, uid)) {
            return;
        }
        slotManager.handler.post(new SlotRunnable(slotManager, thisSlot, 0));

    }
}
