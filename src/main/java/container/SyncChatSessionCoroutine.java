/*
 * Coroutine body that applies a refreshed chat session payload to the coordinator's current enter
 * session. It first checks that the coordinator is in the ROOM phase and that the payload's roomId
 * matches the session. It also checks that the coordinator's generation is still current for that
 * room and that the payload's accountId matches the signed-in account session; any mismatch
 * throws. It then parses the chat block and, when that block and both session ids are valid,
 * replaces the coordinator's room with a copy holding the new ids, IM credentials and chat state.
 * That copy is made only when an id changed, and the body has no suspension points.
 */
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
    // JSON payload read for the room, account, chat, session id and IM fields.
    public final JSONObject $payload;
    public final LiveRoomCoordinator coordinator;

    public SyncChatSessionCoroutine(LiveRoomCoordinator liveRoomCoordinator, JSONObject payload, Continuation<? super SyncChatSessionCoroutine> continuation) {
        super(2, (Continuation) continuation);
        this.coordinator = liveRoomCoordinator;
        this.$payload = payload;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Continuation<Unit> create(Object value, Continuation<?> continuation) {
        return (Continuation<Unit>) (Continuation) new SyncChatSessionCoroutine(this.coordinator, this.$payload, (Continuation) continuation);
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(CoroutineScope coroutineScope, Continuation<? super Unit> continuation) {
        return ((SyncChatSessionCoroutine) (Object) create(coroutineScope, continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object result) {
        Long parsedSessionId;
        Long parsedPlaybackId;
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(result);
        // Read once into a local; a null room ends the sync silently with no checks.
        LiveEnterSession liveEnterSession = this.coordinator.room;
        if (liveEnterSession != null) {
            // Throwing here aborts the update when the coordinator has left the room or its
            // generation has moved on, so a stale payload cannot overwrite a newer session.
            if (this.coordinator.phase != RoomKind.ROOM || !Intrinsics.areEqual(liveEnterSession.roomId, this.$payload.optString("roomId")) || !this.coordinator.isCurrentGeneration(this.coordinator.generation.get(), liveEnterSession.roomId)) {
                throw new IllegalArgumentException("room changed".toString());
            }
            String accountId = this.$payload.optString("accountId");
            // Compares against accountSessionId in the auth bridge JSON, so a payload fetched
            // under a different login is rejected.
            if (!Intrinsics.areEqual(accountId, SdkRuntime.auth.toBridgeJson().optString("accountSessionId"))) {
                throw new IllegalArgumentException("account changed".toString());
            }
            JSONObject chatJson = this.$payload.optJSONObject("chat");
            RoomChatState roomChatState = RoomChatState.RoomChatStateFactory.parse(chatJson);
            // A missing or unparsable chat object ends the sync without changes, before the ids
            // are parsed.
            if (roomChatState != null) {
                String sessionIdText = this.$payload.optString("sessionId");
                Intrinsics.checkNotNullExpressionValue(sessionIdText, "optString(...)");
                // Empty or non-numeric text, such as "" or "12a", gives null and throws.
                parsedSessionId = StringsKt.toLongOrNull(sessionIdText);
                if (parsedSessionId == null) {
                    throw new IllegalStateException("invalid chat session".toString());
                }
                long sessionId = parsedSessionId.longValue();
                String playbackIdText = this.$payload.optString("playbackSessionId");
                Intrinsics.checkNotNullExpressionValue(playbackIdText, "optString(...)");
                parsedPlaybackId = StringsKt.toLongOrNull(playbackIdText);
                if (parsedPlaybackId == null) {
                    throw new IllegalStateException("invalid playback session".toString());
                }
                long playbackSessionId = parsedPlaybackId.longValue();
                // Both ids must be positive; for example, a value of "0" fails the requirement.
                boolean idsValid = sessionId > 0 && playbackSessionId > 0;
                if (!idsValid) {
                    throw new IllegalArgumentException("Failed requirement.".toString());
                }
                // Equal ids leave the stored session untouched, including its IM fields and chat
                // state.
                if (liveEnterSession.sessionId != sessionId || liveEnterSession.playbackSessionId != playbackSessionId) {
                    LiveRoomCoordinator liveRoomCoordinator = this.coordinator;
                    String imChannel = this.$payload.optString("imChannel");
                    String imAppKey = this.$payload.optString("imAppKey");
                    String imUserId = this.$payload.optString("imUserId");
                    String imToken = this.$payload.optString("imToken");
                    // optLong yields 0 when imExpireAt is absent.
                    long imExpireAt = this.$payload.optLong("imExpireAt");
                    // optString does not return null for a missing key, so absent IM fields pass
                    // these checks and are copied as empty strings.
                    Intrinsics.checkNotNull(imChannel);
                    Intrinsics.checkNotNull(imAppKey);
                    Intrinsics.checkNotNull(imUserId);
                    Intrinsics.checkNotNull(imToken);
                    liveRoomCoordinator.room = LiveEnterSession.copy(liveEnterSession, sessionId, imChannel, imAppKey, imUserId, imToken, imExpireAt, roomChatState, playbackSessionId, 110653);
                    return Unit.INSTANCE;
                }
                return Unit.INSTANCE;
            }
        }
        return Unit.INSTANCE;
    }
}
