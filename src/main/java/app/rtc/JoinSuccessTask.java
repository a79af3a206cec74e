/*
 * Applies a committed default-channel join on the main thread: it marks the manager joined, stores
 * the local uid, applies the remote gate and logs RTC_JOIN_OK with the room, channel and the
 * engine's elapsed time. Afterwards it either just cancels any leave timeout, when the host is
 * active, or arms a new 15-second LeaveTimeoutTask.
 */
package app.rtc;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import tasks.LeaveTimeoutTask;

/**
 * Main-thread half of onJoinChannelSuccess. It carries the snapshot whose generation was committed
 * under lock.
 */
public final class JoinSuccessTask extends Lambda implements Function0 {
    public final LiveRtcManager session;
    public final RtcCallbackSession callbackSession;
    public final int uid;
    public final String channel;
    public final int elapsed;

    public JoinSuccessTask(LiveRtcManager manager, RtcCallbackSession callbackSession, int uid, String channel, int elapsed) {
        super(0);
        this.session = manager;
        this.callbackSession = callbackSession;
        this.uid = uid;
        this.channel = channel;
        this.elapsed = elapsed;
    }

    @Override
    public final Object invoke() {
        // Only the join that was committed last may apply its result.
        if (this.session.pendingUid == this.callbackSession.generation) {
            this.session.joined = true;
            this.session.localUid = this.uid;
            LiveRtcManager.applyRemoteGate(this.session, "join_success");
            this.session.log("RTC_JOIN_OK room=" + (this.session.joinedRoomId != null ? this.session.joinedRoomId : "") + " ch=" + (this.channel != null ? this.channel : "") + " agoraElapsed=" + this.elapsed + "ms");
            // With the host already active no timeout is armed; an earlier one is still cancelled.
            if (this.session.hostActive) {
                this.session.cancelLeaveTimeout();
            } else {
                // Cancelling first leaves at most one timeout posted; the new task is stored in
                // leaveTimeout, waits 15000 ms and carries the joinGeneration read at this moment.
                this.session.cancelLeaveTimeout();
                int gen = this.session.joinGeneration.get();
                LeaveTimeoutTask timeoutTask = new LeaveTimeoutTask(gen, this.session);
                this.session.leaveTimeout = timeoutTask;
                this.session.mainHandler.postDelayed(timeoutTask, 15000L);
            }
        }
        return Unit.INSTANCE;
    }
}
