/*
 * Asks the ChatClient's chat room manager to join one room, with RoomJoinCallback turning the
 * outcome into a ResultCallback code. If starting the join throws, the error is logged and the
 * callback receives -1.
 */
package app.chat.connection;

import io.agora.chat.ChatClient;

public final class RoomJoinTask extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {
    public final String $roomId;
    public final ImManager this$0;
    public final ChatRoomSession.ResultCallback $callback;

    public RoomJoinTask(ActiveReconnectCallback callback, ImManager imManager, String roomId) {
        super(0);
        this.$roomId = roomId;
        this.this$0 = imManager;
        this.$callback = callback;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        ChatRoomSession.ResultCallback resultCallback = this.$callback;
        try {
            ChatClient.getInstance().chatroomManager().joinChatRoom(this.$roomId, new RoomJoinCallback(resultCallback));
        } catch (Throwable error) {
            Object lock = ImManager.logLock;
            this.this$0.getClass();
            ImManager.logE("joinChatRoom throw", error);
            error.getMessage();
            resultCallback.onResult(-1);
        }
        return kotlin.Unit.INSTANCE;
    }
}
