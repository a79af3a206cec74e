/*
 * Switches the session to a requested room, applying requests in sequence order. A request runs
 * only if its sequence is greater than switchSequence, so a late request with sequence 4 arriving
 * after 5 is dropped. A blank room id records the sequence and changes nothing else. Otherwise the
 * target is replaced, the join counters and roomEpoch move on, the earlier pending or joined room
 * is left, and a join starts when auto join is on and the session is connected.
 */
package app.chat.connection;

public final class RoomSwitchTask extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {
    public final long $sequence;
    public final ChatRoomSession this$0;
    public final String $roomId;

    public RoomSwitchTask(long sequence, ChatRoomSession chatRoomSession, String roomId) {
        super(0);
        this.$sequence = sequence;
        this.this$0 = chatRoomSession;
        this.$roomId = roomId;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        ChatRoomSession chatRoomSession = this.this$0;
        long currentSequence = chatRoomSession.switchSequence;
        long sequence = this.$sequence;
        if (sequence > currentSequence) {
            // The sequence is recorded before the room checks, so even a blank or unchanged room
            // uses it up.
            chatRoomSession.switchSequence = sequence;
            String roomId = this.$roomId;
            if (!kotlin.text.StringsKt.isBlank(roomId)) {
                // already joining or joined the requested room
                if (kotlin.jvm.internal.Intrinsics.areEqual(roomId, chatRoomSession.targetRoomId) && !chatRoomSession.isSessionDisabled()) {
                    ChatRoomSession.JoinState joinState = chatRoomSession.joinState;
                    if (joinState == ChatRoomSession.JoinState.JOINING || joinState == ChatRoomSession.JoinState.JOINED) {
                        // In any other join state, a request for the same room restarts the join
                        // from scratch.
                        return kotlin.Unit.INSTANCE;
                    }
                }
                String previousJoined = chatRoomSession.joinedRoomId;
                String previousPending = chatRoomSession.pendingRoomId;
                chatRoomSession.targetRoomId = roomId;
                chatRoomSession.joinedRoomId = null;
                // Raising joinSequence makes any in-flight join stale, because RoomJoinResult
                // compares against it.
                chatRoomSession.joinSequence++;
                chatRoomSession.joinAttempts = 0;
                chatRoomSession.resetJoinState();
                chatRoomSession.roomEpoch++;
                chatRoomSession.rejoinPending = false;
                // At most one earlier room is left, and the pending one wins. For example, with
                // pending B, joined A and new room C, only B is left here.
                if (previousPending != null && !kotlin.jvm.internal.Intrinsics.areEqual(previousPending, roomId)) {
                    chatRoomSession.leaveRoom(previousPending);
                } else if (previousJoined != null && !kotlin.jvm.internal.Intrinsics.areEqual(previousJoined, roomId)) {
                    chatRoomSession.leaveRoom(previousJoined);
                }
                // With a join request still in flight the state becomes JOINING; otherwise it
                // becomes WAITING_FOR_ACCOUNT.
                chatRoomSession.joinState = chatRoomSession.currentJoin == null ? ChatRoomSession.JoinState.WAITING_FOR_ACCOUNT : ChatRoomSession.JoinState.JOINING;
                chatRoomSession.notifyStateChanged();
                if (chatRoomSession.autoJoinEnabled && chatRoomSession.connectionState == ImConnection.Status.CONNECTED) {
                    chatRoomSession.joinPendingRoom();
                }
            }
        }
        return kotlin.Unit.INSTANCE;
    }
}
