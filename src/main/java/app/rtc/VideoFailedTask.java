/*
 * Main-thread task for remote video state 4 from the expected host; it reports the lost stream
 * through onHostStreamLost with reason "videoFailed".
 */
package app.rtc;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class VideoFailedTask extends Lambda implements Function0 {
    public final LiveRtcManager session;

    public VideoFailedTask(LiveRtcManager manager) {
        super(0);
        this.session = manager;
    }

    @Override
    public final Object invoke() {
        this.session.onHostStreamLost("videoFailed");
        return Unit.INSTANCE;
    }
}
