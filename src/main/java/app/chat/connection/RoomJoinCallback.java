/*
 * Adapts a chat room join callback to a ResultCallback. Success reports 0 and an error passes the
 * SDK error code through unchanged, while onProgress keeps the interface default.
 */
package app.chat.connection;

import io.agora.ValueCallBack;
import io.agora.chat.ChatRoom;

public final class RoomJoinCallback implements ValueCallBack {
    public final ChatRoomSession.ResultCallback callback;

    public RoomJoinCallback(ChatRoomSession.ResultCallback resultCallback) {
        this.callback = resultCallback;
    }

    @Override // io.agora.ValueCallBack
    public final void onError(int code, String message) {
        this.callback.onResult(code);
    }

    @Override // io.agora.ValueCallBack
    public void onProgress(int progress, String status) {
        ValueCallBack.super.onProgress(progress, status);
    }

    @Override // io.agora.ValueCallBack
    public final void onSuccess(Object obj) {
        ChatRoom room = (ChatRoom) obj;
        this.callback.onResult(0);
    }
}
