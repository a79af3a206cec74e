/*
 * Receives the result code of a room join attempt and hands it back to the session. It wraps the
 * code, the owner and the join request it belongs to in a RoomJoinResult and queues it through
 * enqueue, rather than acting on it inside the callback.
 */
package app.chat.connection;

/* 加入房间的结果回调 */
public final class ActiveReconnectCallback implements ChatRoomSession.ResultCallback {
    public final ChatRoomSession owner;
    public final ChatRoomSession.JoinRequest active;

    public ActiveReconnectCallback( ChatRoomSession owner, ChatRoomSession.JoinRequest active) {
        this.owner = owner;
        this.active = active;
    }

    @Override
    public final void onResult(int errorCode) {
        ChatRoomSession owner = this.owner;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(owner, "this$0");
		ChatRoomSession.JoinRequest active = this.active;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(active, "$active");
        RoomJoinResult action = new RoomJoinResult(owner, active, errorCode);
        owner.enqueue(action);
    }
}
