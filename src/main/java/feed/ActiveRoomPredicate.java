package feed;

import android.view.TextureView;

import app.bridge.SdkRuntime;
import com.zb.live.sdk.feed.LiveFeedController;
import com.zb.live.sdk.feed.LiveFeedPager;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import app.rtc.LiveRtcManager;

/**
 * Treats a room as active when the main session is joined to it and bound to slot 1's texture
 * view, or when the secondary session renders it there.
 */
public final class ActiveRoomPredicate extends Lambda implements Function1 {
    public final LiveFeedController controller;

    public ActiveRoomPredicate(LiveFeedController liveFeedController) {
        super(1);
        this.controller = liveFeedController;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object roomIdArg) {
        String roomId = (String) roomIdArg;
        Intrinsics.checkNotNullParameter(roomId, "roomId");
        LiveFeedPager liveFeedPager = this.controller.pager;
        // Only the page slot at index 1 is consulted. With no texture view there, the result is
        // always false, whatever the sessions hold.
        TextureView view = liveFeedPager.textureViewAt(1);
        if (view == null) {
            return Boolean.FALSE;
        }
        // Throws if streamPool is null. The value itself is not used.
        this.controller.streamPool.getClass();
        boolean joined = Intrinsics.areEqual(SdkRuntime.rtc.joinedRoomId, roomId);
        boolean inRoom = SdkRuntime.rtc.isRoomJoined(roomId);
        LiveRtcManager liveRtcManager = SdkRuntime.rtc;
        // feedTexture is compared by identity, so another TextureView instance for the same slot
        // does not count as bound.
        boolean boundToView = liveRtcManager.isRoomJoined(roomId) && liveRtcManager.feedTexture == view;
        boolean secondaryHasRoom = SdkRuntime.rtc.feedManager.slotsByRoom.containsKey(roomId);
        boolean rendering = SdkRuntime.rtc.isViewOwner(roomId, view);
        // Active when the main session is joined and bound to this view, or the secondary session renders it.
        return Boolean.valueOf((joined && inRoom && boundToView) || (secondaryHasRoom && rendering));
    }
}
