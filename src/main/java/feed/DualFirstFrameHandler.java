/*
 * Reacts to a first-video-frame callback that carries a room id and uid. It logs a trace line with
 * the pager index and elapsed time, then updates the feed based on whether the frame belongs to
 * the room now on screen. For the current room, it shows the blank cover when the stream pool
 * already plays that room or can activate a preloaded player; otherwise it reapplies page states.
 * For any other room, it records a pool event and reapplies page states.
 */
package feed;

import com.zb.live.sdk.feed.LiveFeedController;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import live.player.LivePlayer;

public final class DualFirstFrameHandler extends Lambda implements Function2 {
    public final LiveFeedController controller;

    public DualFirstFrameHandler(LiveFeedController liveFeedController) {
        super(2);
        this.controller = liveFeedController;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object roomIdArg, Object uidArg) {
        String roomId = (String) roomIdArg;
        int uid = ((Number) uidArg).intValue();
        Intrinsics.checkNotNullParameter(roomId, "roomId");
        RtcPerfTrace rtcPerfTrace = RtcPerfTrace.INSTANCE;
        LiveFeedController liveFeedController = this.controller;
        int pagerIndex = liveFeedController.currentIndex;
        rtcPerfTrace.getClass();
        RtcPerfTrace.log("RTC_DUAL_FIRST_FRAME room=" + roomId + " pagerIndex=" + pagerIndex + " " + RtcPerfTrace.elapsed());
        LiveFeedRoom currentRoom = liveFeedController.getCurrentRoom();
        String currentRoomId = currentRoom != null ? currentRoom.roomId : null;
        // When there is no current room, the callback only logs.
        if (currentRoomId != null) {
            if (Intrinsics.areEqual(currentRoomId, roomId)) {
                LivePlayer livePlayer = liveFeedController.streamPool;
                livePlayer.getClass();
                // When the pool already plays this room, only the blank cover is shown.
                if (!livePlayer.isRoomPlaying(roomId)) {
                    LiveFeedRoom roomById = liveFeedController.getRoomById(roomId);
                    if (roomById != null) {
                        // The player tries to activate a preload for the room. On success it logs
                        // and shows the cover; on failure it reapplies page states. A room id that
                        // is not in the list does nothing further.
                        if (livePlayer.activatePreloaded(roomById)) {
                            RtcPerfTrace.logPlayerActivatePreload(roomId);
                            liveFeedController.showBlankCover(roomId);
                        } else {
                            liveFeedController.pager.applyPageStates();
                        }
                    }
                } else {
                    liveFeedController.showBlankCover(roomId);
                }
            } else {
                // The current room id is the event subject, and the frame's room goes in the
                // detail text.
                liveFeedController.trackPoolEvent("secondary_frame_neighbor", currentRoomId, "", "secondaryFrame=" + roomId);
                liveFeedController.pager.applyPageStates();
            }
        }
        return Unit.INSTANCE;
    }
}
