/*
 * Asks the slot manager to nudge one room's video and reports the outcome through a BooleanRef
 * shared with the caller. When an engine exists, nudgeVideo's result is written to found, and on
 * true the manager's feedTexture, if set, is rebound as that room's canvas. Without an engine,
 * found keeps whatever value the caller gave it.
 */
package app.rtc;

import kotlin.Unit;

import android.view.TextureView;
import io.agora.rtc2.RtcEngineEx;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref.BooleanRef;
import kotlin.jvm.internal.Lambda;

public final class SetupPreviewTask extends Lambda implements Function0 {
    public final LiveRtcManager session;
    public final BooleanRef found;
    public final String roomId;

    public SetupPreviewTask(LiveRtcManager manager, BooleanRef found, String roomId) {
        super(0);
        this.session = manager;
        this.found = found;
        this.roomId = roomId;
    }

    @Override
    public final Object invoke() {
        LiveRtcManager manager = this.session;
        RtcEngineEx ex = manager.getRtcEngineEx();
        if (ex != null) {
            RtcSlotManager slotManager = manager.feedManager;
            String room = this.roomId;
            boolean nudgeVideo = slotManager.nudgeVideo(ex, room);
            this.found.element = nudgeVideo;
            if (nudgeVideo) {
                TextureView textureView = manager.feedTexture;
                if (textureView != null) {
                    slotManager.rebindCanvas(room, textureView, false);
                }
            }
        }
        return Unit.INSTANCE;
    }
}
