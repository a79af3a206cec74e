/*
 * Main-thread task for remote video state 1 from the expected host: it records the uid as
 * remoteUid before calling bindRemoteVideo with the same uid.
 */
package app.rtc;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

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
        this.session.bindRemoteVideo(this.uid);
        return Unit.INSTANCE;
    }
}
