/*
 * Coroutine body that moves the coordinator into the room the feed currently points at. invoke
 * builds a fresh copy through create and runs invokeSuspend straight through, with no suspension
 * point. It reads the feed's current room. When there is none, it reports an error through the
 * coordinator's optional onError callback. It only logs when the coordinator already reports that
 * room as current, and otherwise hands the room to enterRoom.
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
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import logging.AppLog;

@DebugMetadata(c = "com.zb.live.sdk.container.LiveRoomCoordinator$enterCurrentFeedRoom$1", f = "LiveRoomCoordinator.kt", l = {}, m = "invokeSuspend")
public final class EnterCurrentFeedRoomCoroutine extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
    // Coordinator whose feed, onError callback, isCurrentRoom and enterRoom are used; every copy
    // made by create shares it.
    public final LiveRoomCoordinator coordinator;

    public EnterCurrentFeedRoomCoroutine(LiveRoomCoordinator liveRoomCoordinator, Continuation<? super EnterCurrentFeedRoomCoroutine> continuation) {
        super(2, (Continuation) continuation);
        this.coordinator = liveRoomCoordinator;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Continuation<Unit> create(Object value, Continuation<?> continuation) {
        // Each launch gets its own instance carrying the same coordinator; the scope argument is
        // not kept.
        return (Continuation<Unit>) (Continuation) new EnterCurrentFeedRoomCoroutine(this.coordinator, (Continuation) continuation);
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(CoroutineScope coroutineScope, Continuation<? super Unit> continuation) {
        return ((EnterCurrentFeedRoomCoroutine) (Object) create(coroutineScope, continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object result) {
        Function1 onError;
        String currentRoomId;
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // A failure passed in as the resume value is rethrown before any room logic runs.
        ResultKt.throwOnFailure(result);
        LiveFeedRoom currentRoom = this.coordinator.feed.getCurrentRoom();
        if (currentRoom == null) {
            onError = this.coordinator.onError;
            // onError may be unset, in which case a missing current room ends the call with no
            // report at all.
            if (onError != null) {
                onError.invoke("no current feed room");
            }
            return Unit.INSTANCE;
        }
        currentRoomId = currentRoom.roomId;
        // Stops a second enterRoom for the room the coordinator already reports as current; that
        // case is only logged.
        if (this.coordinator.isCurrentRoom(currentRoomId)) {
            AppLog.INSTANCE.d("LiveRoomCoord", "enterCurrentFeedRoom ignored \u2014 already in " + currentRoomId);
            return Unit.INSTANCE;
        }
        this.coordinator.enterRoom(currentRoom, false, true);
        return Unit.INSTANCE;
    }
}
