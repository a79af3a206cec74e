/*
 * Deferred call that reports a destroyed room by calling onRoomExited with its id.
 * ChatRoomEventListener runs it only while the owner is undisposed and its generation is
 * unchanged.
 */
package app.chat.connection;

/* 房间被销毁时通知回调 */
public final class RoomDestroyedCallback extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {
    public final ChatRoomSession.ConnectionCallbacks listener;
    public final String roomId;

    public RoomDestroyedCallback(ChatRoomSession.ConnectionCallbacks listener, String roomId) {
        super(0);
        this.listener = listener;
        this.roomId = roomId;
    }

    @Override
    public final Object invoke() {
        String room = this.roomId;
        this.listener.onRoomExited(room);
        return kotlin.Unit.INSTANCE;
    }
}
