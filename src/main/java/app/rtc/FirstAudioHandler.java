/*
 * Handles a first-audio event for a room. Every event is logged and forwarded to the optional
 * callback. Only for the joined room with a live connection does it promote the host or schedule a
 * retry, depending on the slot snapshot.
 */
package app.rtc;

import app.live.core.AppUtils;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Logs the first audio of a room, then promotes the host or schedules a retry for it.
 */
public final class FirstAudioHandler extends Lambda<Unit> implements Function2<String, Integer, Unit> {

    public final LiveRtcManager controller;
    public final Function2<String, Integer, Unit> callback;

    public FirstAudioHandler(LiveRtcManager controller, Function2<String, Integer, Unit> callback) {
        super(2);
        this.controller = controller;
        this.callback = callback;
    }

    public final void invoke(String roomId, int uid) {
        controller.log("RTC_FIRST_AUDIO room=" + roomId + " uid=" + uid);
        if (Intrinsics.areEqual(controller.joinedRoomId, roomId)
                && controller.connection != null) {
            RtcSlotManager.SlotSnapshot snapshot = controller.feedManager.snapshotSlot(roomId);
            // Promotion requires a snapshot for the room, a first video frame in it, and a
            // non-zero uid.
            final boolean dualReady = snapshot != null && snapshot.firstFrame && AppUtils.isNonZero(uid);
            if (dualReady) {
                LiveRtcManager.handleHostFirstFrame(uid, controller);
            } else if (AppUtils.isNonZero(uid)) {
                // With a non-zero uid but no frame yet, a retry is scheduled. A zero uid leads to
                // neither promotion nor a retry.
                LiveRtcManager.scheduleRetry(uid, controller, roomId);
            }
        }
        // Forwarded for every event, including those for other rooms or with no connection.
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
