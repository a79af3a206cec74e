/*
 * Handles removal from a room, and reacts only when that room is the target. It clears
 * joinedRoomId and a matching pendingRoomId, then branches on the code. Code 2 makes an enabled
 * session wait to rejoin and, with auto join on and the connection CONNECTED, start joining again.
 * Any other code fails the join with -4.
 */
package app.chat.connection;

public final class RoomRemovedHandler extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {
    public final int $code;
    public final String $roomId;
    public final ChatRoomSession this$0;

    public RoomRemovedHandler(String roomId, ChatRoomSession chatRoomSession, int code) {
        super(0);
        this.$roomId = roomId;
        this.this$0 = chatRoomSession;
        this.$code = code;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        ChatRoomSession chatRoomSession = this.this$0;
        String targetRoomId = chatRoomSession.targetRoomId;
        String roomId = this.$roomId;
        if (kotlin.jvm.internal.Intrinsics.areEqual(roomId, targetRoomId)) {
            chatRoomSession.joinedRoomId = null;
            if (kotlin.jvm.internal.Intrinsics.areEqual(chatRoomSession.pendingRoomId, roomId)) {
                chatRoomSession.pendingRoomId = null;
            }
            // For code 2, a disabled session keeps its join state, and no notification is sent.
            if (this.$code == 2) {
                if (!chatRoomSession.isSessionDisabled()) {
                    chatRoomSession.joinState = ChatRoomSession.JoinState.WAITING_FOR_ACCOUNT;
                    chatRoomSession.resetJoinState();
                    chatRoomSession.notifyStateChanged();
                    if (chatRoomSession.autoJoinEnabled && chatRoomSession.connectionState == ImConnection.Status.CONNECTED) {
                        chatRoomSession.joinPendingRoom();
                    }
                }
            } else {
                chatRoomSession.failRoomJoin(-4);
            }
        }
        return kotlin.Unit.INSTANCE;
    }
}
