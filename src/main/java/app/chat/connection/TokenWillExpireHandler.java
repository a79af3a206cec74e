/*
 * Calls onTokenExpiry only when one is set; when it is null, the warning has no effect at all.
 */
package app.chat.connection;

/**
 * A warning only: connection state is untouched and onTokenExpiry receives false.
 */
public final class TokenWillExpireHandler extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {
    public final ChatRoomSession this$0;

    public TokenWillExpireHandler(ChatRoomSession chatRoomSession) {
        super(0);
        this.this$0 = chatRoomSession;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        kotlin.jvm.functions.Function1 function1 = this.this$0.onTokenExpiry;
        if (function1 != null) {
            function1.invoke(Boolean.FALSE);
        }
        return kotlin.Unit.INSTANCE;
    }
}
