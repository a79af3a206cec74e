/*
 * Suspending block that renews the RTC token of an enter session and reports the outcome as a
 * Boolean. In session-only mode it skips renewal and reports true when the coordinator's room
 * tracker says the room is already playing. Otherwise it checks that the app id, channel and token
 * are present. It also requires the shared RTC manager to be joined to this room and either
 * rendering it or paused on the feed before it calls renewToken. The block has no suspension
 * points, so each invoke creates a copy and runs it to completion at once.
 */
package container;

import feed.LiveFeedRoom;
import kotlin.Unit;
import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import logging.AppLog;
import app.bridge.SdkRuntime;
import app.rtc.LiveRtcManager;

@DebugMetadata(c = "com.zb.live.sdk.container.LiveRoomCoordinator$enterRoomSessionOnly$2", f = "LiveRoomCoordinator.kt", l = {}, m = "invokeSuspend")
public final class RenewEnterTokenBlock extends SuspendLambda implements Function1<Continuation<? super Boolean>, Object> {
    // True when the enclosing enter is session-only; only then is the already-playing shortcut
    // taken.
    public final boolean $sessionOnly;
    public final LiveRoomCoordinator coordinator;
    public final LiveFeedRoom roomInfo;
    public final LiveEnterSession session;

    public RenewEnterTokenBlock(LiveEnterSession liveEnterSession, LiveRoomCoordinator liveRoomCoordinator, LiveFeedRoom liveFeedRoom, Continuation continuation, boolean sessionOnly) {
        super(1, continuation);
        this.session = liveEnterSession;
        this.coordinator = liveRoomCoordinator;
        this.roomInfo = liveFeedRoom;
        this.$sessionOnly = sessionOnly;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Continuation<? super Boolean> continuation) {
        // Each call builds a new instance from the captured values, so repeated invocations share
        // no state.
        return new RenewEnterTokenBlock(this.session, this.coordinator, this.roomInfo, (Continuation) continuation, this.$sessionOnly).invokeSuspend(Unit.INSTANCE);
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(result);
        // Starts true so that the session-only shortcut reports success without touching the RTC
        // manager.
        boolean success = true;
        if (this.$sessionOnly && this.coordinator.roomTracker.isRoomPlaying(this.roomInfo.roomId)) {
            AppLog.INSTANCE.d("LiveRoomCoord", "sessionOnly skip renewEnterToken \u2014 live stream room=" + this.roomInfo.roomId);
            return Boolean.valueOf(success);
        }
        LiveEnterSession session = this.session;
        // No stream player exists: the enter session's RTC token is renewed on the RTC manager
        // (channel/token/uids from the enter response, app id in place of the user token).
        String userToken = SdkRuntime.tokenStore.agoraAppId;
        LiveRtcManager player = SdkRuntime.rtc;
        // Renewal only applies when the player is bound to this room and has a stream.
        if (StringsKt.isBlank(userToken) || StringsKt.isBlank(session.rtcChannel) || StringsKt.isBlank(session.rtcToken)
                || !Intrinsics.areEqual(player.joinedRoomId, session.roomId) || !player.joined
                || !player.isRoomRendering(session.roomId) && !player.feedPaused) {
            // Any failed precondition reports false without calling renewToken; for example, a
            // blank channel or a player joined to another room id ends here.
            success = false;
        } else {
            boolean renewed = player.renewToken(session.roomId, session.rtcChannel, session.rtcToken, userToken, session.rtcUid, session.hostUid);
            // A failed renewal while the room is still active leaves success true and only warns,
            // so a stream that is still running counts as fine.
            if (!renewed && player.isRoomActive(session.roomId)) {
                AppLog.INSTANCE.w("LivePlayer", "renewEnterToken keep live stream room=" + session.roomId, null);
            } else {
                AppLog.INSTANCE.d("LivePlayer", "renewEnterToken room=" + session.roomId + " renewed=" + renewed);
                // Reached on a successful renewal, or on a failed one for a room that is not
                // active, which then returns false.
                success = renewed;
            }
        }
        return Boolean.valueOf(success);
    }
}
