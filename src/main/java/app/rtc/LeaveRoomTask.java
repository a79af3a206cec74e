/*
 * Leaves one room held by the slot manager with reason "leave", then clears the active room and
 * calls muteWarmRooms on the engine. Those steps need an engine; the connection is cleared
 * regardless when the room left is the default joined room.
 */
package app.rtc;

import kotlin.jvm.internal.Intrinsics;

import kotlin.Unit;

import io.agora.rtc2.RtcEngineEx;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class LeaveRoomTask extends Lambda implements Function0 {
    public final LiveRtcManager session;
    public final String roomId;

    public LeaveRoomTask(LiveRtcManager manager, String roomId) {
        super(0);
        this.session = manager;
        this.roomId = roomId;
    }

    @Override
    public final Object invoke() {
        RtcEngineEx ex = this.session.getRtcEngineEx();
        if (ex != null) {
            LiveRtcManager manager = this.session;
            String room = this.roomId;
            RtcSlotManager slotManager = manager.feedManager;
            slotManager.getClass();
            // A null roomId throws here, before any room is left.
            Intrinsics.checkNotNullParameter(room, "roomId");
            slotManager.leaveRoom(ex, room, "leave");
            RtcSlotManager currentSlots = manager.feedManager;
            currentSlots.activeRoomId = null;
            currentSlots.muteWarmRooms(ex);
        }
        // Only the connection for the room that was left is dropped; leaving any other room keeps
        // it.
        if (this.session.connection != null && Intrinsics.areEqual(this.roomId, this.session.joinedRoomId)) {
            this.session.connection = null;
        }
        return Unit.INSTANCE;
    }
}
