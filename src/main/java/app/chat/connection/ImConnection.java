package app.chat.connection;

/** The bridge's face of the IM session. Every call is queued on the session's coordinator thread. */
public interface ImConnection {
    enum Status {
        IDLE, INITIALIZING, LOGGING_IN, CONNECTED, DISCONNECTED, TERMINAL
    }

    /** The IM login of one account. */
    final class Credentials {
        public final String appKey;
        public final String userId;
        public final String token;

        public Credentials(String appKey, String userId, String token) {
            this.appKey = appKey;
            this.userId = userId;
            this.token = token;
        }
    }

    ChatRoomSession.RoomSnapshot getSnapshot();

    void connect(Credentials credentials);

    void connect(Credentials credentials, long version);

    void updateToken(String token);

    void joinRoom(String roomId, long version);

    void applyFence(long version);

    void setForeground(boolean foreground);
}
