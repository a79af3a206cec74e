/*
 * Zero-argument callback that stores the host background flag on a LiveRtcManager, then calls
 * LiveRtcManager.applyRemoteGate tagged host_background or host_foreground.
 */
package app.rtc;

import kotlin.Unit;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;

public final class HostBackgroundAction extends Lambda implements Function0 {
    public final LiveRtcManager manager;
    public final boolean background;

    public HostBackgroundAction(LiveRtcManager liveRtcManager, boolean background) {
        super(0);
        this.manager = liveRtcManager;
        this.background = background;
    }

    @Override
    public final Object invoke() {
        LiveRtcManager liveRtcManager = this.manager;
        boolean background = this.background;
        // Stored before applyRemoteGate runs, so any read of inBackground during that call sees
        // the new value.
        liveRtcManager.inBackground = background;
        LiveRtcManager.applyRemoteGate(liveRtcManager, background ? "host_background" : "host_foreground");
        return Unit.INSTANCE;
    }
}
