/*
 * When a primary-uid event arrives for the joined room while a connection exists, it hands the uid
 * to handleHostFirstFrame. The event is then passed to the optional callback in every case.
 */
package app.rtc;


import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Promotes the host for the joined room and forwards the event.
 */
public final class PrimaryUidCallback extends Lambda<Unit> implements Function2<String, Integer, Unit> {

    public final LiveRtcManager controller;
    public final Function2<String, Integer, Unit> callback;

    public PrimaryUidCallback(LiveRtcManager controller, Function2<String, Integer, Unit> callback) {
        super(2);
        this.controller = controller;
        this.callback = callback;
    }

    public final void invoke(String roomId, int uid) {
        if (Intrinsics.areEqual(controller.joinedRoomId, roomId)
                && controller.connection != null) {
            // The uid goes through as received, zero included, and no snapshot or frame check is
            // made here.
            LiveRtcManager.handleHostFirstFrame(uid, controller);
        }
        // Runs even when the room did not match, so listeners see every event.
        final Function2<String, Integer, Unit> cb = callback;
        if (cb != null) {
            cb.invoke(roomId, uid);
        }
    }

    @Override
    public final Unit invoke(String room, Integer uid) {
        invoke(room, uid.intValue());
        return Unit.INSTANCE;
    }
}
