package app.api;

/** Request tag carrying the failure handler of one call; state is set once a response has started. */
public final class ChannelManager {
    public final CallFailureHandler failureHandler;
    public volatile boolean state;

    public ChannelManager(CallFailureHandler failureHandler) {
        this.failureHandler = failureHandler;
    }
}
