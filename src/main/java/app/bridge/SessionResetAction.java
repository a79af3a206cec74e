/*
 * Tears down the current session and reconnects it with a fresh credential version, but only if
 * the generation it was built for is still the live one. It clears the room intent, cancels the
 * home and token jobs, marks the slot inactive, exits the coordinator to the feed, destroys the
 * RTC engine on the main thread and resets gifts. Last, it reconnects through the slot's manager.
 */
package app.bridge;

import app.chat.connection.ImManager;
import app.rtc.EngineDestroyAction;
import app.rtc.LiveRtcManager;
import auth.TokenStore;
import container.LiveRoomCoordinator;
import kotlinx.coroutines.Job;
import kotlin.Unit;

public final class SessionResetAction extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {

    public final long sessionId;

    /**
     * Passed to connectWithVersion when reconnecting.
     */
    public final TokenStore listener;

    public SessionResetAction(long sessionId, TokenStore tokenStore) {
        super(0);
        this.sessionId = sessionId;
        this.listener = tokenStore;
    }

    @Override
    public final Object invoke() {
        SdkRuntime sdkRuntime = SdkRuntime.INSTANCE;
        long currentId = this.sessionId;
        TokenStore tokenStore = this.listener;
        sdkRuntime.getClass();
        // A stale generation makes the whole reset a no-op.
        if (currentId == SdkRuntime.runtimeGeneration.get()) {
            // A null room id is passed to clearRoomIntent as "".
            String joinedRoomId = SdkRuntime.rtc.joinedRoomId;
            if (joinedRoomId == null) {
                joinedRoomId = "";
            }
            SdkRuntime.INSTANCE.clearRoomIntent(joinedRoomId);
            SessionSlot sessionSlot = SdkRuntime.stateMachine;
            Job homeJob = (Job) sessionSlot.takeHomeJob(currentId);
            if (homeJob != null) {
                homeJob.cancel((java.util.concurrent.CancellationException) null);
            }
            Object pendingTokenJob;
            // The generation check, token counter bump and job handoff happen under one lock on
            // the slot, so a newer generation's token job is never taken; cancelling happens
            // outside the lock.
            synchronized (sessionSlot) {
                if (currentId != sessionSlot.generation) {
                    pendingTokenJob = null;
                } else {
                    sessionSlot.registerToken += 1L;
                    pendingTokenJob = sessionSlot.tokenJob2;
                    sessionSlot.tokenJob2 = null;
                }
            }
            Job tokenJob = (Job) pendingTokenJob;
            if (tokenJob != null) {
                tokenJob.cancel((java.util.concurrent.CancellationException) null);
            }
            sessionSlot.setActive(currentId, false);
            LiveRoomCoordinator liveRoomCoordinator = SdkRuntime.coordinator;
            if (liveRoomCoordinator != null) {
                liveRoomCoordinator.exitToFeed(false, false, false);
            }
            LiveRtcManager liveRtcManager = SdkRuntime.rtc;
            // started is read before the next join generation and destroy action, and passed
            // along as stillActive.
            boolean stillActive = liveRtcManager.started;
            // The join generation advances before the destroy is posted to the main thread.
            liveRtcManager.nextJoinGen();
            liveRtcManager.runOnMain(new EngineDestroyAction(liveRtcManager, stillActive));
            SdkRuntime.gift.reset();
            // The incremented version is passed to connectWithVersion; with no manager for this
            // generation the version still advances, but no reconnect is made.
            long credentialVersion = SdkRuntime.credentialVersion.incrementAndGet();
            ImManager manager = (ImManager) sessionSlot.getManager(currentId);
            if (manager != null) {
                SdkRuntime.INSTANCE.connectWithVersion(currentId, tokenStore, manager, credentialVersion);
            }
        }
        return Unit.INSTANCE;
    }
}
