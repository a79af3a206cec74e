/*
 * Applies a connected event to a ChatRoomSession. It does nothing when the session has no task or
 * is TERMINAL, LOGGING_IN, INITIALIZING or already CONNECTED. Otherwise it marks the session
 * CONNECTED, clears the transient flag, the login attempts and the retry state, notifies
 * listeners, and starts joining the pending room when auto join is on and the session is enabled.
 */
package app.chat.connection;

import kotlin.Unit;

public final class ConnectedHandler extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {
    public final ChatRoomSession this$0;

    public ConnectedHandler(ChatRoomSession chatRoomSession) {
        super(0);
        this.this$0 = chatRoomSession;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        ChatRoomSession chatRoomSession = this.this$0;
        if (chatRoomSession.task != null) {
            ImConnection.Status connectionState = chatRoomSession.connectionState;
            if (connectionState != ImConnection.Status.TERMINAL && connectionState != ImConnection.Status.LOGGING_IN && connectionState != ImConnection.Status.INITIALIZING) {
                // The earlier state is kept before it is overwritten, because only a reconnect
                // from DISCONNECTED drops the joined room.
                boolean wasDisconnected = connectionState == ImConnection.Status.DISCONNECTED;
                // wasDisconnected already implies the state is not CONNECTED, so this passes for
                // any state other than CONNECTED, and a repeated connected event changes nothing.
                if (wasDisconnected || connectionState != ImConnection.Status.CONNECTED) {
                    chatRoomSession.connectionState = ImConnection.Status.CONNECTED;
                    chatRoomSession.transientDisconnect = false;
                    chatRoomSession.loginAttempts = 0;
                    chatRoomSession.resetRetry();
                    if (wasDisconnected) {
                        // Room membership is treated as lost across a disconnect; an enabled
                        // session that still has a target room goes back to waiting so it can join
                        // again.
                        chatRoomSession.joinedRoomId = null;
                        if (!chatRoomSession.isSessionDisabled() && chatRoomSession.targetRoomId != null) {
                            chatRoomSession.joinState = ChatRoomSession.JoinState.WAITING_FOR_ACCOUNT;
                        }
                    }
                    chatRoomSession.notifyStateChanged();
                    if (chatRoomSession.autoJoinEnabled && !chatRoomSession.isSessionDisabled()) {
                        chatRoomSession.joinPendingRoom();
                    }
                }
            }
        }
        return Unit.INSTANCE;
    }
}
