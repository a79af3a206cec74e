package app.rtc;

import a4.Unit;
import o4.Lambda;
import n4.Function0;

/**
 * Posted only for a uid that passed the host filter in onFirstRemoteVideoFrame.
 */
public final class FirstFrameBinder extends Lambda implements Function0 {
    public final LiveRtcManager session;
    public final int uid;

    public FirstFrameBinder(int uid, LiveRtcManager manager) {
        super(0);
        this.session = manager;
        this.uid = uid;
    }

    @Override
    public final Object invoke() {
        LiveRtcManager.onHostFirstFrame(this.uid, this.session);
        return Unit.INSTANCE;
    }
}
