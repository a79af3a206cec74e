package app.rtc;

import gift.DeferredGiftAction;

import io.agora.rtc2.IRtcEngineEventHandler;

/**
 * Engine callbacks for one slot. Apart from onJoinChannelSuccess, slot state is only changed in
 * tasks posted to channel.handler.
 */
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

        RtcSlotManager f3Var = this.channel;
        RtcSlotManager.Slot o2Var = this.slot;


        // Callbacks for a uid that isUidAllowed rejects are dropped before anything is posted.
        if (!RtcSlotManager.isUidAllowed(f3Var, o2Var, uid)) {
            return;
        }
        f3Var.handler.post(new FirstAudioTask(f3Var, o2Var, uid, elapsed));
    }

    @Override
    public final void onFirstRemoteVideoFrame(int uid, int width, int height, int elapsed) {
        RtcSlotManager f3Var = this.channel;
        RtcSlotManager.Slot o2Var = this.slot;

        if (!RtcSlotManager.isUidAllowed(f3Var, o2Var, uid)) {
            return;
        }
        // The generation is captured now, so the posted task can tell whether the slot was
        // re-created before it ran.
        int generation = o2Var.generation;
        String activeRoomId = f3Var.activeRoomId;
        String msg = new StringBuilder("RTC_FRAME_CALLBACK path=ex room=").append(o2Var.roomId)
                .append(" active=").append(activeRoomId == null ? "" : activeRoomId)
                .append(" uidMatch=").append(uid == o2Var.hostUid ? 1 : 0)
                .append(" size=").append(width).append('x').append(height)
                .append(" elapsed=").append(elapsed).toString();
        f3Var.logSink.invoke(msg);
        f3Var.handler.post(new FirstVideoFrameTask(f3Var, o2Var, generation, uid, width, height));
    }

    @Override
    public final void onJoinChannelSuccess(String channel, int uid, int elapsed) {

        RoomState roomState = RoomState.JOINED;
        RtcSlotManager.Slot o2Var = this.slot;

        // state and localUid are written on the callback thread itself, not through the handler.
        o2Var.state = roomState;
        o2Var.localUid = uid;
        RtcSlotManager f3Var = this.channel;
        f3Var.handler.post(new DeferredGiftAction(f3Var, o2Var, channel, uid));
    }

    @Override
    public final void onLeaveChannel(IRtcEngineEventHandler.RtcStats stats) {
        RtcSlotManager f3Var = this.channel;
        // Leave posts SlotRunnable mode 1 and is not uid-filtered. onUserOffline posts mode 0 only
        // for allowed uids.
        f3Var.handler.post(new SlotRunnable(f3Var, this.slot, 1));
    }

    @Override
    public final void onRemoteVideoStateChanged(int uid, int state, int reason, int elapsed) {

        RtcSlotManager f3Var = channel;
        RtcSlotManager.Slot o2Var = slot;

        if (!RtcSlotManager.isUidAllowed(f3Var, o2Var, uid)) {
            return;
        }
        int i = o2Var.generation;
        // Only states 1 and 2 are forwarded; every other state is ignored.
        if (state == 1 || state == 2) {
            f3Var.handler.post(new RemoteVideoStateTask(f3Var, o2Var, i, uid, state));
        }

    }

    @Override
    public final void onUserJoined(int uid, int elapsed) {

        RtcSlotManager f3Var = this.channel;
        RtcSlotManager.Slot o2Var = this.slot;


        if (!RtcSlotManager.isUidAllowed(f3Var, o2Var, uid)) {
            return;
        }
        f3Var.handler.post(new ViewBindTask(f3Var, o2Var, uid));
    }

    @Override
    public final void onUserOffline(int uid, int reason) {


        RtcSlotManager f3Var = this.channel;
        RtcSlotManager.Slot o2Var = this.slot;


        if (!RtcSlotManager.isUidAllowed(f3Var, o2Var, uid)) {
            return;
        }
        f3Var.handler.post(new SlotRunnable(f3Var, o2Var, 0));

    }
}
