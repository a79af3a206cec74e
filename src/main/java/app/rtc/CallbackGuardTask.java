/*
 * Runs a deferred callback only while the RTC manager's state still agrees with a snapshot taken
 * when the callback was scheduled, and otherwise logs an RTC_CALLBACK_DROP line. All manager
 * fields are read when the task runs, not when it is built. The flag selects a stricter check.
 * That check also needs the snapshot's active default generation to equal its generation and
 * pendingUid to equal the current join generation. It also needs no pending join, no join request,
 * no connection and no lingering default.
 */
package app.rtc;

import kotlin.jvm.functions.Function0;

public final class CallbackGuardTask implements Runnable {

    public final LiveRtcManager rtc;

    public final boolean flag;

    public final RtcCallbackSession snapshot;

    public final int gen;

    public final String event;

    public final Function0 callback;

    public CallbackGuardTask(
            int gen,
            RtcCallbackSession snapshot,
            LiveRtcManager rtc,
            String event,
            Function0 callback,
            boolean flag) {
        this.rtc = rtc;
        this.flag = flag;
        this.snapshot = snapshot;
        this.gen = gen;
        this.event = event;
        this.callback = callback;
    }

    @Override
    public final void run() {
        LiveRtcManager rtcManager = this.rtc;
        // Read once, so the chosen check and the drop log both use the same join generation.
        int currentGen = rtcManager.joinGeneration.get();
        if (flag) {
            String joinedRoomId = rtcManager.joinedRoomId;
            String channelName = rtcManager.joinedChannel;
            int hostUid = rtcManager.hostUid;
            int pendingUid = rtcManager.pendingUid;
            boolean joinPending = rtcManager.joinPending;
            boolean hasPendingJoin = rtcManager.pendingJoin != null;
            boolean hasConnection = rtcManager.connection != null;
            boolean defaultLingering = rtcManager.defaultLingering;
            // matches receives the manager's current room, join generation, host uid and channel
            // together with this task's gen; the extra terms must all hold as well.
            if (snapshot.matches(joinedRoomId, currentGen, hostUid, channelName, gen)
                    && snapshot.activeDefaultGeneration == snapshot.generation
                    && pendingUid == currentGen && !joinPending && !hasPendingJoin && !hasConnection && !defaultLingering) {
                // Returning right after the callback means a passing check never also writes a
                // drop log.
                callback.invoke();
                return;
            }
        } else {
            String joinedRoomId = rtcManager.joinedRoomId;
            String channelName = rtcManager.joinedChannel;
            if (snapshot.matches(joinedRoomId, currentGen, rtcManager.hostUid, channelName, gen)) {
                callback.invoke();
                return;
            }
        }

        // Null room ids are written as empty strings, and uidMatch is 1 only when gen equals the
        // manager's hostUid at run time.
        StringBuilder stringBuilder = new StringBuilder("RTC_CALLBACK_DROP event=").append(event).append(" callbackRoom=");

        String callbackRoom = snapshot.roomId;
        stringBuilder = stringBuilder.append(callbackRoom == null ? "" : callbackRoom).append(" currentRoom=");
        String currentRoom = rtcManager.joinedRoomId;
        stringBuilder = stringBuilder.append(currentRoom != null ? currentRoom : "").append(" uidMatch=")
                .append(gen == rtcManager.hostUid ? 1 : 0).append(" callbackGen=").append(snapshot.generation)
                .append(" currentGen=").append(currentGen);
        rtcManager.log(stringBuilder.toString());
    }
}
