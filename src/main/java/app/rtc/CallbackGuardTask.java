package app.rtc;

import kotlin.jvm.functions.Function0;

/**
 * Runs callback only if the RTC state still matches the snapshot taken when the task was
 * scheduled. Otherwise it logs RTC_CALLBACK_DROP and skips the callback.
 */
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
        LiveRtcManager f3Var = this.rtc;
        int i = f3Var.joinGeneration.get();
        // With flag set, the snapshot's activeDefaultGeneration must also equal its generation and
        // pendingUid must equal the current join generation. There must also be no pending join,
        // no connection and no lingering default.
        if (flag) {
            String joinedRoomId = f3Var.joinedRoomId;
            String channelName = f3Var.joinedChannel;
            int hostUid = f3Var.hostUid;
            int pendingUid = f3Var.pendingUid;
            boolean joinPending = f3Var.joinPending;
            boolean hasPendingJoin = f3Var.pendingJoin != null;
            boolean hasConnection = f3Var.connection != null;
            boolean defaultLingering = f3Var.defaultLingering;
            if (snapshot.matches(joinedRoomId, i, hostUid, channelName, gen)
                    && snapshot.activeDefaultGeneration == snapshot.generation
                    && pendingUid == i && !joinPending && !hasPendingJoin && !hasConnection && !defaultLingering) {
                callback.invoke();
                return;
            }
        } else {
            String joinedRoomId = f3Var.joinedRoomId;
            String channelName = f3Var.joinedChannel;
            // Without flag, snapshot.matches alone decides.
            if (snapshot.matches(joinedRoomId, i, f3Var.hostUid, channelName, gen)) {
                callback.invoke();
                return;
            }
        }

        StringBuilder stringBuilder = new StringBuilder("RTC_CALLBACK_DROP event=").append(event).append(" callbackRoom=");

        String str2 = snapshot.roomId;
        stringBuilder = stringBuilder.append(str2 == null ? "" : str2).append(" currentRoom=");
        String str = f3Var.joinedRoomId;
        stringBuilder = stringBuilder.append(str != null ? str : "").append(" uidMatch=")
                .append(gen == f3Var.hostUid ? 1 : 0).append(" callbackGen=").append(snapshot.generation)
                .append(" currentGen=").append(i);
        f3Var.log(stringBuilder.toString());
    }
}
