package app.chat.connection;

public final class ConnectedCallback extends o4.i_2 implements n4.a_2 {
    public ConnectedCallback(int arity, Object receiver, Class owner, String name, String signature, int flags) {
        super(arity, receiver, owner, name, signature, flags);
    }

    /**
     * Calls onConnected with no arguments; a receiver that is not a ConnectionCallbacks fails the
     * cast.
     */
    @Override
    public final Object invoke() {
        ((ChatRoomSession.ConnectionCallbacks) this.b).onConnected();
        return a4.k_2.a;
    }
}
