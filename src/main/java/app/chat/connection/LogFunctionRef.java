/*
 * Wraps ImManager.logI as a one-argument function that ChatRoomSession uses as its logger; each
 * call casts its argument to String, logs it when debug logging is on, and returns Unit.
 */
package app.chat.connection;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;

public final class LogFunctionRef extends FunctionReferenceImpl implements Function1 {
    public LogFunctionRef(int arity, Object receiver, Class owner, String name, String signature, int flags) {
        super(arity, receiver, owner, name, signature, flags);
    }

    @Override
    public final Object invoke(Object value) {
        String message = (String) value;
        ImManager.logI(message);
        return Unit.INSTANCE;
    }
}
