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
    public final Object invoke(Object obj, Object obj2) {
        String str = (String) obj;
        int intValue = ((Number) obj2).intValue();
        Intrinsics.checkNotNullParameter(str, "roomId");
        LiveFeedRoom currentRoom = this.controller.getCurrentRoom();
        // Ignored unless the audio is for the current room. A missing current room never matches,
        // because roomId is non-null.
        if (Intrinsics.areEqual(currentRoom != null ? currentRoom.roomId : null, str)) {
            RtcPerfTrace rtcPerfTrace = RtcPerfTrace.INSTANCE;
            LiveFeedController liveFeedController = this.controller;
            int i = liveFeedController.currentIndex;
            String str2 = SdkRuntime.rtc.joinedRoomId;
            // A null joinedRoomId is logged as an empty string.
            String str3 = str2 == null ? "" : str2;
            liveFeedController.streamPool.getClass();
            boolean isRoomPlaying = liveFeedController.streamPool.isRoomPlaying(str);
            LivePlayer livePlayer = liveFeedController.streamPool;
            livePlayer.getClass();
            // Logs whether the room was playing and preloaded when its first audio arrived.
            RtcPerfTrace.logVideoAudit$default(rtcPerfTrace, "ex_first_audio", null, i, str, str3, null, isRoomPlaying, livePlayer.isRoomPreloaded(str), "audio_before_or_with_video", 98);
            // The cover is shown before page states are reapplied.
            liveFeedController.showBlankCover(str);
            liveFeedController.pager.applyPageStates();
        }
        return Unit.INSTANCE;
    }
}
