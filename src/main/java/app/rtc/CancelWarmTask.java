/*
 * Leaves every room held in the slot manager's slotsByRoom except the room to keep, as a
 * no-argument function object. When an engine is available, it first collects the other room keys
 * into a separate list and then calls leaveRoom on each with reason "cancel_warm".
 */
package app.rtc;

import kotlin.jvm.internal.Intrinsics;

import kotlin.Unit;

import io.agora.rtc2.RtcEngineEx;
import java.util.ArrayList;
import java.util.Iterator;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class CancelWarmTask extends Lambda implements Function0 {
    public final LiveRtcManager session;
    public final String roomId;

    public CancelWarmTask(LiveRtcManager manager, String roomId) {
        super(0);
        this.session = manager;
        this.roomId = roomId;
    }

    @Override
    public final Object invoke() {
        LiveRtcManager manager = this.session;
        RtcEngineEx ex = manager.getRtcEngineEx();
        RtcSlotManager feedManager = manager.feedManager;
        String keepRoom = this.roomId;
        if (ex != null) {
            feedManager.getClass();
            Iterable keys = feedManager.slotsByRoom.keySet();
            Intrinsics.checkNotNullExpressionValue(keys, "<get-keys>(...)");
            // The loop below walks this copy, not the live key set, so changes leaveRoom makes to
            // slotsByRoom cannot disturb the iteration.
            ArrayList others = new ArrayList();
            for (Object key : keys) {
                if (!Intrinsics.areEqual((String) key, keepRoom)) {
                    others.add(key);
                }
            }
            for (Iterator iterator = kotlin.collections.CollectionsKt.toList(others).iterator(); iterator.hasNext();) {
                String room = (String) iterator.next();
                Intrinsics.checkNotNull(room);
                feedManager.leaveRoom(ex, room, "cancel_warm");
            }
        }
        // With no room to keep, the loop left every room, so the connection and the active room
        // are cleared too; this happens even when no engine exists.
        if (keepRoom == null) {
            manager.connection = null;
            feedManager.activeRoomId = null;
        }
        return Unit.INSTANCE;
    }
}
