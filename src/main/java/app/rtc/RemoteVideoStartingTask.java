package app.rtc;

import a4.Unit;
import n4.Function0;
import o4.Lambda;

/**
 * Stores the host uid as remoteUid and sets up its remote video. The reason argument is accepted
 * but not kept.
 */
public final class RemoteVideoStartingTask extends Lambda implements Function0 {
    public final LiveRtcManager session;
    public final int uid;

    public RemoteVideoStartingTask(LiveRtcManager manager, int uid, int reason) {
        super(0);
        this.session = manager;
        this.uid = uid;
    }

    @Override
    public final Object invoke() {
        this.session.remoteUid = this.uid;
        this.session.callSetupRemoteVideo(this.uid);
        return Unit.INSTANCE;
    }
}
