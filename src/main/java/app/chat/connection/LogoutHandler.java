/*
 * Treats a logout event with any code as a join failure: it passes the code to failJoin with
 * false, the same call DisconnectHandler makes for codes in FATAL_CODES. Unlike the connect and
 * disconnect handlers, it checks neither the task nor the TERMINAL state first.
 */
package app.chat.connection;

import java.util.Set;
import kotlin.Unit;

public final class LogoutHandler extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {
    public final int $code;
    public final ChatRoomSession this$0;

    public LogoutHandler(ChatRoomSession chatRoomSession, int code) {
        super(0);
        this.this$0 = chatRoomSession;
        this.$code = code;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        Set<Integer> fatalCodes = ChatRoomSession.FATAL_CODES;
        this.this$0.failJoin(this.$code, false);
        return Unit.INSTANCE;
    }
}
