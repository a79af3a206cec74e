package container;

import app.bridge.SdkRuntime;

import kotlin.Unit;
import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import kotlinx.coroutines.CoroutineScope;

import org.json.JSONObject;

@DebugMetadata(c = "com.zb.live.sdk.container.LiveRoomCoordinator$syncRefreshedChatSession$2", f = "LiveRoomCoordinator.kt", l = {}, m = "invokeSuspend")
public final class SyncChatSessionCoroutine extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
    public final JSONObject $payload;
    public final LiveRoomCoordinator coordinator;

    public SyncChatSessionCoroutine(LiveRoomCoordinator liveRoomCoordinator, JSONObject jSONObject, Continuation<? super SyncChatSessionCoroutine> continuation) {
        super(2, (Continuation) continuation);
        this.coordinator = liveRoomCoordinator;
        this.$payload = jSONObject;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Continuation<Unit> create(Object obj, Continuation<?> continuation) {
        return (Continuation<Unit>) (Continuation) new SyncChatSessionCoroutine(this.coordinator, this.$payload, (Continuation) continuation);
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(CoroutineScope coroutineScope, Continuation<? super Unit> continuation) {
        return ((SyncChatSessionCoroutine) (Object) create(coroutineScope, continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        Long longOrNull;
        Long longOrNull2;
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        LiveEnterSession liveEnterSession = this.coordinator.room;
        // No entered room means nothing to update, so the payload is dropped without error.
        if (liveEnterSession != null) {
            // Phase, room id and generation must all still match. Otherwise the payload belongs to
            // a room that is no longer current.
            if (this.coordinator.phase != RoomKind.ROOM || !Intrinsics.areEqual(liveEnterSession.roomId, this.$payload.optString("roomId")) || !this.coordinator.isCurrentGeneration(this.coordinator.generation.get(), liveEnterSession.roomId)) {
                throw new IllegalArgumentException("room changed".toString());
            }
            String optString = this.$payload.optString("accountId");
            // The payload's account must match the signed-in auth session, so a session refreshed
            // for another account is rejected.
            if (!Intrinsics.areEqual(optString, SdkRuntime.auth.toBridgeJson().optString("accountSessionId"))) {
                throw new IllegalArgumentException("account changed".toString());
            }
            JSONObject optJSONObject = this.$payload.optJSONObject("chat");
            RoomChatState roomChatState = RoomChatState.RoomChatStateFactory.parse(optJSONObject);
            // An absent or non-object chat field yields null from parse and leaves the room
            // unchanged.
            if (roomChatState != null) {
                String optString2 = this.$payload.optString("sessionId");
                Intrinsics.checkNotNullExpressionValue(optString2, "optString(...)");
                // Ids arrive as strings. A non-numeric or missing id throws rather than defaulting
                // to zero.
                longOrNull = StringsKt.toLongOrNull(optString2);
                if (longOrNull == null) {
                    throw new IllegalStateException("invalid chat session".toString());
                }
                long longValue = longOrNull.longValue();
                String optString3 = this.$payload.optString("playbackSessionId");
                Intrinsics.checkNotNullExpressionValue(optString3, "optString(...)");
                longOrNull2 = StringsKt.toLongOrNull(optString3);
                if (longOrNull2 == null) {
                    throw new IllegalStateException("invalid playback session".toString());
                }
                long longValue2 = longOrNull2.longValue();
                // Both ids must be positive, so zero or negative values fail the requirement.
                boolean z = longValue > 0 && longValue2 > 0;
                if (!z) {
                    throw new IllegalArgumentException("Failed requirement.".toString());
                }
                // The room is replaced only when either id changed. Identical ids leave it as is,
                // even if the chat state differs.
                if (liveEnterSession.sessionId != longValue || liveEnterSession.playbackSessionId != longValue2) {
                    LiveRoomCoordinator liveRoomCoordinator = this.coordinator;
                    String optString4 = this.$payload.optString("imChannel");
                    String optString5 = this.$payload.optString("imAppKey");
                    String optString6 = this.$payload.optString("imUserId");
                    String optString7 = this.$payload.optString("imToken");
                    // A missing expiry reads as 0.
                    long optLong = this.$payload.optLong("imExpireAt");
                    Intrinsics.checkNotNull(optString4);
                    Intrinsics.checkNotNull(optString5);
                    Intrinsics.checkNotNull(optString6);
                    Intrinsics.checkNotNull(optString7);
                    liveRoomCoordinator.room = LiveEnterSession.copy(liveEnterSession, longValue, optString4, optString5, optString6, optString7, optLong, roomChatState, longValue2, 110653);
                    return Unit.INSTANCE;
                }
                return Unit.INSTANCE;
            }
        }
        return Unit.INSTANCE;
    }
}
