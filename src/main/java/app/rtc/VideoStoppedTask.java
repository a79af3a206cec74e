/*
 * Main-thread task for remote video state 0 with reason 0 or 7 from the expected host; it calls
 * onHostStreamLost with "videoStopped".
 */
package app.rtc;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class VideoStoppedTask extends Lambda implements Function0 {
    public final LiveRtcManager session;

    public VideoStoppedTask(LiveRtcManager manager) {
        super(0);
        this.session = manager;
    }

    @Override
    public final Object invoke() {
        this.session.onHostStreamLost("videoStopped");
        return Unit.INSTANCE;
    }
}
