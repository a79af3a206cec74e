/*
 * Main-thread task for the expected host going offline; it calls onHostStreamLost with reason
 * "userOffline", the path the video failed and stopped tasks also use.
 */
package app.rtc;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class UserOfflineTask extends Lambda implements Function0 {
    public final LiveRtcManager session;

    public UserOfflineTask(LiveRtcManager manager) {
        super(0);
        this.session = manager;
    }

    @Override
    public final Object invoke() {
        this.session.onHostStreamLost("userOffline");
        return Unit.INSTANCE;
    }
}
