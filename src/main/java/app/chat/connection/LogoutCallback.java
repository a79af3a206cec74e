/*
 * Deferred call that forwards a logout error code to ConnectionCallbacks.onLogout.
 * ConnectionEventForwarder builds one per event and runs it only while the owner is undisposed and
 * its generation is unchanged.
 */
package app.chat.connection;

import kotlin.Unit;

/* 登出事件：把错误码转发给回调 */
public final class LogoutCallback extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {
    public final ChatRoomSession.ConnectionCallbacks listener;
    public final int code;

    public LogoutCallback(ChatRoomSession.ConnectionCallbacks listener, int code) {
        super(0);
        this.listener = listener;
        this.code = code;
    }

    @Override
    public final Object invoke() {
        this.listener.onLogout(this.code);
        return Unit.INSTANCE;
    }
}
