/*
 * Bound function reference that calls onTokenWillExpire on its ConnectionCallbacks receiver and
 * returns Unit; ConnectionEventForwarder creates one per event and runs it behind its generation
 * gate.
 */
package app.chat.connection;

public final class TokenWillExpireCallback extends kotlin.jvm.internal.FunctionReferenceImpl implements kotlin.jvm.functions.Function0 {
    public TokenWillExpireCallback(int arity, Object receiver, Class owner, String name, String signature, int flags) {
        super(arity, receiver, owner, name, signature, flags);
    }

    @Override
    public final Object invoke() {
        ((ChatRoomSession.ConnectionCallbacks) receiver).onTokenWillExpire();
        return kotlin.Unit.INSTANCE;
    }
}
