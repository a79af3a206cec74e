package app.chat.connection;

/**
 * A warning only: connection state is untouched and tokenStateCallback receives false.
 */
public final class TokenWillExpireHandler extends o4.Lambda implements n4.Function0 {
    public final ChatRoomSession this$0;

    public TokenWillExpireHandler(ChatRoomSession chatRoomSession) {
        super(0);
        this.this$0 = chatRoomSession;
    }

    @Override // n4.Function0
    public final Object invoke() {
        n4.Function1 function1 = this.this$0.tokenStateCallback;
        if (function1 != null) {
            function1.invoke(Boolean.FALSE);
        }
        return a4.Unit.INSTANCE;
    }
}
