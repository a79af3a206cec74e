/*
 * Leaves the default channel on the main thread and resets the manager's host, canvas and room
 * state, without leaving the rooms held in slotsByRoom. If a connection is set, it only logs a
 * skip and changes nothing. Otherwise it leaves through keepDefaultSilence when slots exist or
 * through the engine directly, then clears the pending uid, timeouts, texture bindings and
 * identifiers, and logs the inactive room ids.
 */
package app.rtc;

import kotlin.Unit;

import io.agora.rtc2.RtcEngine;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class LeaveDefaultTask extends Lambda implements Function0 {
    public final LiveRtcManager session;

    public LeaveDefaultTask(LiveRtcManager manager) {
        super(0);
        this.session = manager;
    }

    @Override
    public final Object invoke() {
        // With a connection set, the log records mode=ex_primary and the method returns before any
        // state is reset.
        if (this.session.connection != null) {
            LiveRtcManager manager = this.session;
            manager.log("RTC_LEAVE_DEFAULT_KEEP_EX skip mode=ex_primary room=" + this.session.joinedRoomId);
            return Unit.INSTANCE;
        }
        if (this.session.joined || this.session.defaultLingering) {
            LiveRtcManager manager = this.session;
            if (manager.joined || manager.defaultLingering) {
                // If any room still has a slot, keepDefaultSilence does the leave with the current
                // remoteUid. Otherwise the engine leaves the channel directly.
                if (manager.feedManager.slotsByRoom.size() > 0) {
                    manager.keepDefaultSilence(manager.remoteUid, "leave_primary_with_ex");
                } else {
                    // Leaving is best effort; the local state is reset either way.
                    try {
                        RtcEngine engine = manager.rtcEngine;
                        if (engine != null) {
                            engine.leaveChannel();
                        }
                    } catch (Throwable ignored) {
                    }
                    // joinPending set here is cleared again by onLeaveChannel in
                    // EngineEventHandler, which then calls runPendingJoin.
                    manager.joined = false;
                    manager.joinPending = true;
                    manager.defaultLingering = false;
                }
            }
        }
        // The reset runs whether or not a leave happened, so a task run while not joined still
        // clears all host and canvas state.
        this.session.resetPendingUid();
        this.session.cancelLeaveTimeout();
        this.session.cancelPendingCheck();
        this.session.hostActive = false;
        this.session.hostVisible = false;
        this.session.firstFrameSeen = false;
        this.session.canvasPending = true;
        this.session.canvasReady = false;
        this.session.removePreDraw();
        this.session.setPrimaryTexture(null);
        this.session.remoteUid = 0;
        this.session.joinedRoomId = null;
        this.session.joinedChannel = null;
        this.session.hostUid = 0;
        this.session.feedTexture = null;
        LiveRtcManager manager = this.session;
        manager.log("RTC_LEAVE_DEFAULT_KEEP_EX mode=leave_default warms=" + this.session.feedManager.getInactiveRoomIds());
        return Unit.INSTANCE;
    }
}
