package app.chat.connection;

/* 房间被销毁时通知回调 */
public final class RoomDestroyedCallback extends o4.k_2 implements n4.a_2 {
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
        // Destruction is reported to the listener as a room exit.
        this.listener.onRoomExited(room);
        return a4.k_2.a;
    }
}
