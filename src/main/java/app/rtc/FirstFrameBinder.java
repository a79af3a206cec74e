/*
 * Main-thread task posted by onFirstRemoteVideoFrame for the expected host; it hands the uid and
 * manager to LiveRtcManager.handleHostFirstFrame and returns Unit.
 */
package app.rtc;

import kotlin.Unit;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;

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
        LiveRtcManager.handleHostFirstFrame(this.uid, this.session);
        return Unit.INSTANCE;
    }
}
