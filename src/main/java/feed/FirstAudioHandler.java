/*
 * Handles a first-audio callback for a room. When that room is the controller's current one, it
 * writes a video audit trace with the pager index, the joined RTC room id, and whether the stream
 * pool plays or has preloaded the room. It then shows the blank cover and reapplies page states.
 * Callbacks for any other room do nothing.
 */
package feed;

import app.bridge.SdkRuntime;
import com.zb.live.sdk.feed.LiveFeedController;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import live.player.LivePlayer;

public final class FirstAudioHandler extends Lambda implements Function2 {
    public final LiveFeedController controller;

    public FirstAudioHandler(LiveFeedController liveFeedController) {
        super(2);
        this.controller = liveFeedController;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object roomIdArg, Object uidArg) {
        String roomId = (String) roomIdArg;
        int uid = ((Number) uidArg).intValue();
        Intrinsics.checkNotNullParameter(roomId, "roomId");
        LiveFeedRoom currentRoom = this.controller.getCurrentRoom();
        // A missing current room yields a null id, which never equals the non-null roomId, so the
        // branch is skipped.
        if (Intrinsics.areEqual(currentRoom != null ? currentRoom.roomId : null, roomId)) {
            RtcPerfTrace rtcPerfTrace = RtcPerfTrace.INSTANCE;
            LiveFeedController liveFeedController = this.controller;
            int pagerIndex = liveFeedController.currentIndex;
            String joinedRoomId = SdkRuntime.rtc.joinedRoomId;
            // A null joined id is logged as an empty string.
            String primaryRtc = joinedRoomId == null ? "" : joinedRoomId;
            liveFeedController.streamPool.getClass();
            boolean isRoomPlaying = liveFeedController.streamPool.isRoomPlaying(roomId);
            LivePlayer livePlayer = liveFeedController.streamPool;
            livePlayer.getClass();
            RtcPerfTrace.logVideoAudit$default(rtcPerfTrace, "ex_first_audio", null, pagerIndex, roomId, primaryRtc, null, isRoomPlaying, livePlayer.isRoomPreloaded(roomId), "audio_before_or_with_video", 98);
            // The cover and page states change only after the audit is written.
            liveFeedController.showBlankCover(roomId);
            liveFeedController.pager.applyPageStates();
        }
        return Unit.INSTANCE;
    }
}
