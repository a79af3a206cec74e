/*
 * Coroutine body that finds a room by id in the controller's room list. When found, it settles the
 * pager on that index with the given pool and returns the room; when no room matches, it returns
 * null. The body never suspends, so one invoke call runs it to completion. create copies the
 * controller, pool and room id into a fresh instance, and invoke runs that instance with a Unit
 * result.
 */
package feed;

import com.zb.live.sdk.feed.LiveFeedController;
import java.util.Iterator;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.CoroutineScope;

@DebugMetadata(c = "com.zb.live.sdk.feed.LiveFeedController$findOrLoadRoomInCurrentPool$alignIfPresent$2", f = "LiveFeedController.kt", l = {}, m = "invokeSuspend")
public final class FindOrLoadRoomCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final LiveFeedController controller;
    public final FeedContext pool;
    public final String roomId;

    public FindOrLoadRoomCoroutine(LiveFeedController liveFeedController, FeedContext pool, String roomId, Continuation<? super FindOrLoadRoomCoroutine> continuation) {
        super(2, (Continuation) continuation);
        this.controller = liveFeedController;
        this.pool = pool;
        this.roomId = roomId;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Continuation<Unit> create(Object value, Continuation<?> continuation) {
        return (Continuation<Unit>) (Continuation) new FindOrLoadRoomCoroutine(this.controller, this.pool, this.roomId, (Continuation) continuation);
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object scope, Object continuation) {
        return ((FindOrLoadRoomCoroutine) (Object) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons suspendState = CoroutineSingletons.COROUTINE_SUSPENDED;
        // Rethrows if the coroutine was resumed with a failure, before any lookup runs.
        ResultKt.throwOnFailure(result);
        LiveFeedController liveFeedController = this.controller;
        // The scan runs from index 0 and stops at the first room whose roomId equals the wanted
        // id, so later duplicates are never reached.
        Iterator<LiveFeedRoom> it = liveFeedController.rooms.iterator();
        int i = 0;
        while (true) {
            if (!it.hasNext()) {
                // -1 marks that the id was not found.
                i = -1;
                break;
            }
            LiveFeedRoom room = it.next();
            if (Intrinsics.areEqual(room.roomId, this.roomId)) {
                break;
            }
            i++;
        }
        if (i < 0) {
            return null;
        }
        // After onPageSettled, the room is read back from rooms at index i rather than taken from
        // the loop variable.
        liveFeedController.onPageSettled(i, this.pool);
        return liveFeedController.rooms.get(i);
    }
}
