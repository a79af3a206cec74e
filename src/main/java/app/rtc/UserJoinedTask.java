/*
 * Main-thread task for the expected host joining: it records the uid as remoteUid, binds its
 * video, and only then hands ShowViewsAction to runOnMain.
 */
package app.rtc;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class UserJoinedTask extends Lambda implements Function0 {
    public final LiveRtcManager session;
    public final int uid;

    public UserJoinedTask(int uid, LiveRtcManager manager) {
        super(0);
        this.session = manager;
        this.uid = uid;
    }

    @Override
    public final Object invoke() {
        this.session.remoteUid = this.uid;
        this.session.bindRemoteVideo(this.uid);
        this.session.runOnMain(new ShowViewsAction(this.session));
        return Unit.INSTANCE;
    }
}
