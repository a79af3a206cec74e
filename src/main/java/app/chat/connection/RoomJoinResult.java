/*
 * Applies the result code of a room join request to the ChatRoomSession, where 0 and 701 both
 * count as joined. If the request is still currentJoin and matches the account generation,
 * joinSequence and target room, a success completes the join and a failure goes to
 * handleJoinFailure. If it is currentJoin but stale, a success is kept as pending when the room is
 * still the target, or left otherwise. If it is no longer currentJoin, only a success matters, and
 * it is either adopted or left.
 */
package app.chat.connection;

public final class RoomJoinResult extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {
    public final ChatRoomSession this$0;
    public final ChatRoomSession.JoinRequest request;
    public final int code;

    public RoomJoinResult(ChatRoomSession chatRoomSession, ChatRoomSession.JoinRequest joinRequest, int code) {
        super(0);
        this.this$0 = chatRoomSession;
        this.request = joinRequest;
        this.code = code;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        ChatRoomSession chatRoomSession = this.this$0;
        ChatRoomSession.JoinRequest joinRequest = this.request;
        ChatRoomSession.JoinRequest currentJoin = chatRoomSession.currentJoin;
        int resultCode = this.code;
        // 0 and 701 are both handled as a successful join
        if (kotlin.jvm.internal.Intrinsics.areEqual(currentJoin, joinRequest)) {
            // currentJoin is cleared before any branch because this request is finished either
            // way.
            chatRoomSession.currentJoin = null;
            // Any one mismatch makes the result stale; for example, a request for room A with
            // sequence 3 when joinSequence is now 4.
            if (joinRequest.generation != chatRoomSession.accountGeneration || joinRequest.sequence != chatRoomSession.joinSequence || !kotlin.jvm.internal.Intrinsics.areEqual(joinRequest.roomId, chatRoomSession.targetRoomId)) {
                if (resultCode == 0 || resultCode == 701) {
                    String roomId = joinRequest.roomId;
                    if (kotlin.jvm.internal.Intrinsics.areEqual(chatRoomSession.targetRoomId, roomId)) {
                        // The room is still wanted but the request is stale, so it is only
                        // recorded as pending, and refreshJoinState decides what comes next.
                        chatRoomSession.pendingRoomId = roomId;
                    } else {
                        // A successful join of a room that is no longer the target is undone.
                        chatRoomSession.leaveRoom(roomId);
                    }
                }
                // This runs for stale failures as well as stale successes.
                chatRoomSession.refreshJoinState();
            } else {
                String roomId = joinRequest.roomId;
                if (resultCode == 0 || resultCode == 701) {
                    chatRoomSession.pendingRoomId = roomId;
                    chatRoomSession.joinedRoomId = roomId;
                    // A current success clears the attempt count and join state before JOINED is
                    // set.
                    chatRoomSession.joinAttempts = 0;
                    chatRoomSession.resetJoinState();
                    chatRoomSession.joinState = ChatRoomSession.JoinState.JOINED;
                    chatRoomSession.notifyStateChanged();
                } else {
                    chatRoomSession.handleJoinFailure(joinRequest, resultCode);
                }
            }
        } else if (resultCode == 0 || resultCode == 701) {
            String roomId = joinRequest.roomId;
            if (!chatRoomSession.isSessionDisabled() && kotlin.jvm.internal.Intrinsics.areEqual(chatRoomSession.targetRoomId, roomId)) {
                chatRoomSession.pendingRoomId = roomId;
                ChatRoomSession.JoinRequest latestJoin = chatRoomSession.currentJoin;
                // The join is adopted only if no in-flight request is for the same room and the
                // room is not already recorded as joined, so a repeated success does not raise
                // roomEpoch twice.
                if (!kotlin.jvm.internal.Intrinsics.areEqual(latestJoin != null ? latestJoin.roomId : null, roomId) && !kotlin.jvm.internal.Intrinsics.areEqual(chatRoomSession.joinedRoomId, roomId)) {
                    chatRoomSession.joinedRoomId = roomId;
                    chatRoomSession.joinAttempts = 0;
                    // This branch raises roomEpoch and clears rejoinPending; the current-request
                    // branch above does neither.
                    chatRoomSession.roomEpoch++;
                    chatRoomSession.rejoinPending = false;
                    chatRoomSession.resetJoinState();
                    chatRoomSession.joinState = ChatRoomSession.JoinState.JOINED;
                    chatRoomSession.notifyStateChanged();
                }
            } else {
                chatRoomSession.leaveRoom(roomId);
            }
        }
        return kotlin.Unit.INSTANCE;
    }
}
