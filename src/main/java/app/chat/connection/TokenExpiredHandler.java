/*
 * Handles token expiry on any session that is not TERMINAL. It stops the connection, marks the
 * session DISCONNECTED with no joined room and clears any pending retry. It then schedules a TOKEN
 * reconnect with code 108 unless the session is disabled, notifies listeners, and calls
 * onTokenExpiry with true. This matches DisconnectHandler's token path, except that it does not
 * require a task.
 */
package app.chat.connection;

public final class TokenExpiredHandler extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {
    public final ChatRoomSession this$0;

    public TokenExpiredHandler(ChatRoomSession chatRoomSession) {
        super(0);
        this.this$0 = chatRoomSession;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        ChatRoomSession chatRoomSession = this.this$0;
        if (chatRoomSession.connectionState != ImConnection.Status.TERMINAL) {
            chatRoomSession.stopConnection(true);
            chatRoomSession.transientDisconnect = false;
            chatRoomSession.connectionState = ImConnection.Status.DISCONNECTED;
            chatRoomSession.joinedRoomId = null;
            chatRoomSession.clearPendingRetry();
            if (!chatRoomSession.isSessionDisabled()) {
                chatRoomSession.scheduleReconnect(108, ChatRoomSession.DisconnectReason.TOKEN, true);
            }
            chatRoomSession.notifyStateChanged();
            kotlin.jvm.functions.Function1 function1 = chatRoomSession.onTokenExpiry;
            if (function1 != null) {
                function1.invoke(Boolean.TRUE);
            }
        }
        return kotlin.Unit.INSTANCE;
    }
}
