/*
 * Releases all of the manager's RTC view state. It advances the join generation, then
 * force-destroys the engine on the main thread and resets the canvas. It empties and forgets the
 * root view and the container and clears the primary texture. Finally it resets the ticket mask
 * state.
 */
package app.rtc;

import android.view.ViewGroup;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ViewReleaseAction extends Lambda implements Function0 {

    public final LiveRtcManager rtc;

    public ViewReleaseAction(LiveRtcManager liveRtcManager) {
        super(0);
        this.rtc = liveRtcManager;
    }

    @Override
    public final Object invoke() {
        LiveRtcManager liveRtcManager = this.rtc;
        // Runs before any teardown step; SurfaceFrameChecker stops polling once joinGeneration no
        // longer equals its token's generation.
        liveRtcManager.nextJoinGen();
        // Forced, so the engine is destroyed even when started is set.
        liveRtcManager.runOnMain(new EngineDestroyAction(liveRtcManager, true));
        liveRtcManager.resetCanvas();
        ViewGroup viewGroup = liveRtcManager.rootView;
        if (viewGroup != null) {
            viewGroup.removeAllViews();
        }
        liveRtcManager.rootView = null;
        // With containerLayout cleared, the next ContainerAttachAction builds a fresh FrameLayout
        // instead of reusing this one.
        liveRtcManager.containerLayout = null;
        liveRtcManager.setPrimaryTexture(null);
        TicketState ticketState = liveRtcManager.ticketState;
        // Clearing room and both masks means no room keeps a mask after the release.
        ticketState.room = null;
        ticketState.videoMasked = false;
        ticketState.ticketMasked = false;


        return Unit.INSTANCE;
    }
}
