/*
 * Forwards ChatRoomSession.ConnectionCallbacks events into the session's queue. Each callback
 * builds its handler (ConnectedHandler, DisconnectHandler, LogoutHandler, TokenExpiredHandler,
 * TokenWillExpireHandler, RoomRemovedHandler or RoomExitedHandler) with the values it received. It
 * then passes the handler to postToSession, which wraps it in a GenerationGuardedAction before
 * enqueueing. The handlers, not this class, read and change the session state.
 */
package app.chat.connection;

/**
 * Connection listener bound to one generation. Every event goes through enqueue, wrapped so
 * it runs only while listenerGeneration still equals that generation.
 */
public final class ConnectionEventBridge implements ChatRoomSession.ConnectionCallbacks {
    public final ChatRoomSession this$0;
    /**
     * The value is fixed at construction, so a bridge made for an earlier registration keeps its
     * old number and its events are dropped once listenerGeneration moves on.
     */
    public final long generation;

    public ConnectionEventBridge(long generation, ChatRoomSession chatRoomSession) {
        this.this$0 = chatRoomSession;
        this.generation = generation;
    }

    @Override // app.chat.connection.ChatRoomSession.ConnectionCallbacks
    public final void onRoomRemoved(int reason, String roomId) {
        // A null roomId throws here, before anything is queued.
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(roomId, "roomId");
        postToSession(new RoomRemovedHandler(roomId, this.this$0, reason));
    }

    @Override // app.chat.connection.ChatRoomSession.ConnectionCallbacks
    public final void onRoomExited(String roomId) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(roomId, "roomId");
        postToSession(new RoomExitedHandler(this.this$0, roomId));
    }

    public final void postToSession(kotlin.jvm.functions.Function0<kotlin.Unit> function0) {
        long generation = this.generation;
        ChatRoomSession chatRoomSession = this.this$0;
        // The generation comes from this bridge and not the session, so the guard compares the
        // value at registration with listenerGeneration at run time.
        chatRoomSession.enqueue(new GenerationGuardedAction(generation, chatRoomSession, function0));
    }

    @Override // app.chat.connection.ChatRoomSession.ConnectionCallbacks
    public final void onConnected() {
        postToSession(new ConnectedHandler(this.this$0));
    }

    @Override // app.chat.connection.ChatRoomSession.ConnectionCallbacks
    public final void onDisconnected(int code) {
        postToSession(new DisconnectHandler(this.this$0, code));
    }

    @Override // app.chat.connection.ChatRoomSession.ConnectionCallbacks
    public final void onLogout(int code) {
        postToSession(new LogoutHandler(this.this$0, code));
    }

    @Override // app.chat.connection.ChatRoomSession.ConnectionCallbacks
    public final void onTokenExpired() {
        postToSession(new TokenExpiredHandler(this.this$0));
    }

    @Override // app.chat.connection.ChatRoomSession.ConnectionCallbacks
    public final void onTokenWillExpire() {
        postToSession(new TokenWillExpireHandler(this.this$0));
    }
}
