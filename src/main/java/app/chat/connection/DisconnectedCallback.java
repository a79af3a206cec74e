/*
 * Deferred call that forwards a disconnect error code to ConnectionCallbacks.onDisconnected when
 * invoked. It captures the listener and code at construction, so ConnectionEventForwarder can
 * decide later whether to run it.
 */
package app.chat.connection;

import kotlin.Unit;

public final class DisconnectedCallback extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {
    public final ChatRoomSession.ConnectionCallbacks listener;
    public final int code;

    public DisconnectedCallback(ChatRoomSession.ConnectionCallbacks listener, int code) {
        super(0);
        this.listener = listener;
        this.code = code;
    }

    @Override
    public final Object invoke() {
        this.listener.onDisconnected(this.code);
        return Unit.INSTANCE;
    }
}
