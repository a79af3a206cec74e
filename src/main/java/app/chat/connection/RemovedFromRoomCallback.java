/*
 * Deferred call that reports removal from a room to ConnectionCallbacks.onRoomRemoved with the
 * reason code and room id. ChatRoomEventListener creates it and invokes it only while its
 * generation is still current.
 */
package app.chat.connection;

import kotlin.Unit;

public final class RemovedFromRoomCallback extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {
    public final ChatRoomSession.ConnectionCallbacks listener;
    public final int code;
    public final String roomId;

    public RemovedFromRoomCallback(ChatRoomSession.ConnectionCallbacks listener, int code, String roomId) {
        super(0);
        this.listener = listener;
        this.code = code;
        this.roomId = roomId;
    }

    @Override
    public final Object invoke() {
        String room = this.roomId;
        this.listener.onRoomRemoved(this.code, room);
        return Unit.INSTANCE;
    }
}
