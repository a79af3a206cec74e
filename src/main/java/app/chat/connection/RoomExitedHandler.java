/*
 * Handles the client leaving a room, and reacts only when that room is the session's target. It
 * clears pendingRoomId if it names the same room and then fails the join with code 705 through
 * failRoomJoin. An exit from any room other than targetRoomId changes nothing.
 */
package app.chat.connection;

public final class RoomExitedHandler extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {
    public final String $roomId;
    public final ChatRoomSession this$0;

    public RoomExitedHandler(ChatRoomSession chatRoomSession, String roomId) {
        super(0);
        this.$roomId = roomId;
        this.this$0 = chatRoomSession;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        ChatRoomSession chatRoomSession = this.this$0;
        String targetRoomId = chatRoomSession.targetRoomId;
        String roomId = this.$roomId;
        // The comparison accepts nulls, so a null target never matches the non-null roomId.
        if (kotlin.jvm.internal.Intrinsics.areEqual(roomId, targetRoomId)) {
            if (kotlin.jvm.internal.Intrinsics.areEqual(chatRoomSession.pendingRoomId, roomId)) {
                chatRoomSession.pendingRoomId = null;
            }
            chatRoomSession.failRoomJoin(705);
        }
        return kotlin.Unit.INSTANCE;
    }
}
