package app.chat.connection;

import a4.Unit;
import n4.Function1;
import o4.FunctionReferenceImpl;

public final class LogFunctionRef extends FunctionReferenceImpl implements Function1 {
    public LogFunctionRef(int arity, Object receiver, Class owner, String name, String signature, int flags) {
        super(arity, receiver, owner, name, signature, flags);
    }

    /**
     * Passes the session's log lines to logI, so they appear only in debug mode.
     */
    @Override
    public final Object invoke(Object value) {
        String message = (String) value;
        ImManager.logI(message);
        return Unit.a;
    }
}
