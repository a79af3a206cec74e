/*
 * Tells whether a room is rendered in one of the pager's page views. It scans pageViews for the
 * first slot whose roomKey equals the room id, takes that slot's TextureView, and asks the RTC
 * manager whether the room owns that view. It yields false when no slot holds the room or the slot
 * has no texture view.
 */
package feed;

import android.view.TextureView;

import app.bridge.SdkRuntime;
import com.zb.live.sdk.feed.LiveFeedController;
import com.zb.live.sdk.feed.LiveFeedPager;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class RoomViewVisibleCheck extends Lambda implements Function1 {
    public final LiveFeedController controller;

    public RoomViewVisibleCheck(LiveFeedController liveFeedController) {
        super(1);
        this.controller = liveFeedController;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object roomIdArg) {
        String roomId = (String) roomIdArg;
        Intrinsics.checkNotNullParameter(roomId, "roomId");
        LiveFeedController liveFeedController = this.controller;
        LiveFeedPager liveFeedPager = liveFeedController.pager;
        liveFeedPager.getClass();
        LivePageView[] pageSlots = liveFeedPager.pageViews;
        int length = pageSlots.length;
        LivePageView pageSlot = null;
        int i = 0;
        // The search runs in array order. If two slots share a roomKey, only the first one is
        // checked.
        while (true) {
            if (i >= length) {
                break;
            }
            LivePageView candidate = pageSlots[i];
            if (Intrinsics.areEqual(candidate.roomKey, roomId)) {
                pageSlot = candidate;
                break;
            }
            i++;
        }
        TextureView view = pageSlot != null ? pageSlot.textureView : null;
        if (view == null) {
            return Boolean.FALSE;
        }
        liveFeedController.streamPool.getClass();
        return Boolean.valueOf(SdkRuntime.rtc.isViewOwner(roomId, view));
    }
}
