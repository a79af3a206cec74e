/*
 * Applies a disconnect code to a ChatRoomSession that has a task and is not TERMINAL. Codes 104
 * and 108 take the token path. Codes in FATAL_CODES fail the join through failJoin. Every other
 * code is treated as transient: the connection is stopped, the state becomes DISCONNECTED with no
 * joined room, the pending retry is cleared, and a TRANSIENT reconnect is scheduled unless the
 * session is disabled.
 */
package app.chat.connection;

import kotlin.Unit;

public final class DisconnectHandler extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {
    public final int $code;
    public final ChatRoomSession this$0;

    public DisconnectHandler(ChatRoomSession chatRoomSession, int code) {
        super(0);
        this.this$0 = chatRoomSession;
        this.$code = code;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        ChatRoomSession chatRoomSession = this.this$0;
        if (chatRoomSession.task != null && chatRoomSession.connectionState != ImConnection.Status.TERMINAL) {
            int code = this.$code;
            // 104 and 108 are handled as token failures
            if (code == 104 || code == 108) {
                // Token path: reconnect is scheduled with the TOKEN reason and onTokenExpiry
                // receives true, the same as TokenExpiredHandler.
                chatRoomSession.stopConnection(true);
                // On the token path the transient flag stays false, which is what separates it
                // from an ordinary network drop.
                chatRoomSession.transientDisconnect = false;
                chatRoomSession.connectionState = ImConnection.Status.DISCONNECTED;
                chatRoomSession.joinedRoomId = null;
                chatRoomSession.clearPendingRetry();
                if (!chatRoomSession.isSessionDisabled()) {
                    chatRoomSession.scheduleReconnect(code, ChatRoomSession.DisconnectReason.TOKEN, true);
                }
                // Listeners are notified only after every field is updated, so they see the final
                // DISCONNECTED state.
                chatRoomSession.notifyStateChanged();
                // The expiry callback runs after listeners are notified, and only when one is set.
                kotlin.jvm.functions.Function1 function1 = chatRoomSession.onTokenExpiry;
                if (function1 != null) {
                    function1.invoke(Boolean.TRUE);
                }
            } else if (ChatRoomSession.FATAL_CODES.contains(code)) {
                chatRoomSession.failJoin(code, false);
            } else {
                chatRoomSession.stopConnection(true);
                // A transient drop is flagged true, unlike the token path.
                chatRoomSession.transientDisconnect = true;
                chatRoomSession.connectionState = ImConnection.Status.DISCONNECTED;
                chatRoomSession.joinedRoomId = null;
                chatRoomSession.clearPendingRetry();
                if (!chatRoomSession.isSessionDisabled()) {
                    chatRoomSession.scheduleReconnect(code, ChatRoomSession.DisconnectReason.TRANSIENT, true);
                }
                chatRoomSession.notifyStateChanged();
            }
        }
        return Unit.INSTANCE;
    }
}
