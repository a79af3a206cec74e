package app.chat.connection;

public final class TokenWillExpireCallback extends o4.i_2 implements n4.a_2 {
    public TokenWillExpireCallback(int arity, Object receiver, Class owner, String name, String signature, int flags) {
        super(arity, receiver, owner, name, signature, flags);
    }

    /**
     * Calls onTokenWillExpire with no arguments; a receiver of another type fails the cast.
     */
    @Override
    public final Object invoke() {
        ((ChatRoomSession.ConnectionCallbacks) b).onTokenWillExpire();
        return a4.k_2.a;
    }
}
