/*
 * Bound function reference that, when invoked, calls onConnected on the ConnectionCallbacks
 * receiver given to its constructor and returns Unit; ConnectionEventForwarder runs it behind its
 * generation gate.
 */
package app.chat.connection;

import kotlin.Unit;

public final class ConnectedCallback extends kotlin.jvm.internal.FunctionReferenceImpl implements kotlin.jvm.functions.Function0 {
    public ConnectedCallback(int arity, Object receiver, Class owner, String name, String signature, int flags) {
        super(arity, receiver, owner, name, signature, flags);
    }

    @Override
    public final Object invoke() {
        ((ChatRoomSession.ConnectionCallbacks) this.receiver).onConnected();
        return Unit.INSTANCE;
    }
}
