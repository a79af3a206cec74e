/*
 * Adapts Agora connection events to the session's ConnectionCallbacks. Each event is wrapped in a
 * small function object and run through runIfCurrent. That method drops the event once the owner
 * is disposed or its generation no longer equals the one captured at construction. Accepted events
 * run synchronously inside the SDK callback; nothing is queued here.
 */
package app.chat.connection;

import io.agora.ConnectionListener;

/* 把连接事件转发给回调；仅在未释放且代数未变时执行 */
public final class ConnectionEventForwarder implements ConnectionListener {
    public final ImManager.HistoryFetcher owner;
    public final long generation;
    public final ChatRoomSession.ConnectionCallbacks listener;

    public ConnectionEventForwarder(
        ImManager.HistoryFetcher owner,
        long generation,
        ConnectionEventBridge listener
    ) {
        this.owner = owner;
        this.generation = generation;
        this.listener = listener;
    }

    public final void runIfCurrent(kotlin.jvm.functions.Function0<kotlin.Unit> callback) {
        // This is the same gate ChatRoomEventListener uses. Example: a forwarder built at
        // generation 2 ignores every event once the owner reaches generation 3.
        if (!owner.disposedFlag.get() && generation == owner.generation) {
            callback.invoke();
        }
    }

    @Override
    public final void onConnected() {
        runIfCurrent(new ConnectedCallback(0, listener, ChatRoomSession.ConnectionCallbacks.class, "onConnected", "onConnected()V", 0));
    }

    @Override
    public final void onDisconnected(int errorCode) {
        runIfCurrent(new DisconnectedCallback(listener, errorCode));
    }

    @Override
    public final void onLogout(int errorCode, String reason) {
        // Only the error code is forwarded; the reason text is dropped.
        kotlin.jvm.functions.Function0 action = new LogoutCallback(listener, errorCode);
        runIfCurrent(action);
    }

    @Override
    public final void onTokenExpired() {
        kotlin.jvm.functions.Function0 callback = new TokenExpiredCallback(0, listener, ChatRoomSession.ConnectionCallbacks.class, "onTokenExpired", "onTokenExpired()V", 0);
        runIfCurrent(callback);
    }

    @Override
    public final void onTokenWillExpire() {
        kotlin.jvm.functions.Function0 callback = new TokenWillExpireCallback(0, listener, ChatRoomSession.ConnectionCallbacks.class, "onTokenWillExpire", "onTokenWillExpire()V", 0);
        runIfCurrent(callback);
    }
}
