/*
 * Starts entering a live room on SdkRuntime's runtime scope and reports "accepted" to the bridge
 * callback at once, before the entry completes. A blank room id enters the coordinator's current
 * feed room. Otherwise, if the coordinator allows a start, it may open a room-intent ticket,
 * cancels any earlier enter job, and launches an EnterRoomByIdJob with the coordinator's current
 * generation. The new job is stored so the next call can cancel it.
 */
package app.bridge;

import kotlin.Unit;

import container.EnterCurrentFeedRoomCoroutine;
import container.EnterRoomByIdJob;
import container.LiveRoomCoordinator;
import container.RoomKind;
import config.AppConfig;
import feed.FeedContext;
import feed.LiveFeedRoom;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;
import org.json.JSONObject;
import kotlinx.coroutines.Job;

import java.util.ArrayList;
import java.util.List;

public final class RoomJoinAction extends kotlin.jvm.internal.Lambda implements Function0 {
    public final int $mode;
    public final Function3<Integer, String, JSONObject, Unit> $onResult;
    public final List<LiveFeedRoom> $participants;
    public final String $roomId;
    public final FeedContext $roomConfig;
    public final LiveRoomCoordinator $roomService;
    public final boolean $forceEnter;
    public final boolean $skipLookup;
    public final int $sourceIndex;

    public RoomJoinAction(String roomId, LiveRoomCoordinator liveRoomCoordinator, FeedContext feedContext, ArrayList<LiveFeedRoom> participants, int mode, boolean forceEnter, boolean skipLookup, int sourceIndex, BridgeCallback bridgeCallback) {
        super(0);
        this.$roomId = roomId;
        this.$roomService = liveRoomCoordinator;
        this.$roomConfig = feedContext;
        this.$participants = participants;
        this.$mode = mode;
        this.$forceEnter = forceEnter;
        this.$skipLookup = skipLookup;
        this.$sourceIndex = sourceIndex;
        this.$onResult = bridgeCallback;
    }

    @Override
    public final Object invoke() {
        try {
            String roomId = this.$roomId;
            Intrinsics.checkNotNullExpressionValue(roomId, "$roomId");
            // isBlank treats empty and whitespace-only ids alike, so an id of "  " takes the
            // current-feed path.
            if (kotlin.text.StringsKt.isBlank(roomId)) {
                LiveRoomCoordinator liveRoomCoordinator = this.$roomService;
                liveRoomCoordinator.getClass();
                SdkRuntime.INSTANCE.getClass();
                kotlinx.coroutines.BuildersKt.launch(SdkRuntime.INSTANCE.getRuntimeScope(), kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, new EnterCurrentFeedRoomCoroutine(liveRoomCoordinator, null));
            } else {
                LiveRoomCoordinator coordinator = this.$roomService;
                String enterRoomId = this.$roomId;
                Intrinsics.checkNotNullExpressionValue(enterRoomId, "$roomId");
                FeedContext feedContext = this.$roomConfig;
                List<LiveFeedRoom> participants = this.$participants;
                int mode = this.$mode;
                boolean forceEnter = this.$forceEnter;
                boolean skipLookup = this.$skipLookup;
                int sourceIndex = this.$sourceIndex;
                coordinator.getClass();
                // The second argument tells canStartEnter whether the coordinator is already in
                // the ROOM phase. When it returns false, nothing is launched.
                if (coordinator.canStartEnter(enterRoomId, coordinator.phase == RoomKind.ROOM)) {
                    SdkRuntime.ImRoomIntentTicket roomLookup;
                    // With skipLookup set, beginRoomIntent is not called and the job receives a
                    // null ticket.
                    if (skipLookup) {
                        roomLookup = null;
                    } else {
                        SdkRuntime.INSTANCE.getClass();
                        roomLookup = SdkRuntime.INSTANCE.beginRoomIntent(enterRoomId);
                    }
                    // Cancel any enter still in flight before starting a new one
                    Job enterJob = coordinator.enterJob;
                    if (enterJob != null) {
                        enterJob.cancel((java.util.concurrent.CancellationException) null);
                    }
                    // The generation is read after the previous job is cancelled and handed to the
                    // new job together with the ticket and entry options.
                    int generation = coordinator.generation.get();
                    SdkRuntime.INSTANCE.getClass();
                    EnterRoomByIdJob job = new EnterRoomByIdJob(feedContext, participants, skipLookup, coordinator, enterRoomId, sourceIndex, generation, roomLookup, mode, forceEnter);
                    // Storing the Job here is what lets the next invocation cancel it before it
                    // launches its own.
                    coordinator.enterJob = kotlinx.coroutines.BuildersKt.launch(SdkRuntime.INSTANCE.getRuntimeScope(), kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, (scope, cont) -> job.run(cont));
                }
            }
            // Runs on every path that did not throw, including when canStartEnter declined, with
            // payload {"roomId": id}.
            this.$onResult.invoke(0, "accepted", new JSONObject().put("roomId", this.$roomId));
            return Unit.INSTANCE;
        } catch (Throwable e) {
            // A JSONException from put and any runtime error propagate unchanged.
            throw rethrow(e);
        }
    }

    // Rethrows checked exceptions (JSONException) without declaring them.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
