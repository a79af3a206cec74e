/*
 * Maps a room id to the Boolean stored for it in the controller's closedRooms map. Ids that were
 * never recorded return null, so callers must handle null separately from false. RoomFlagSetter
 * writes these entries.
 */
package feed;

import com.zb.live.sdk.feed.LiveFeedController;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class RoomFlagLookup extends Lambda implements Function1 {
    public final LiveFeedController controller;

    public RoomFlagLookup(LiveFeedController liveFeedController) {
        super(1);
        this.controller = liveFeedController;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        String roomId = (String) obj;
        Intrinsics.checkNotNullParameter(roomId, "roomId");
        return (Boolean) this.controller.closedRooms.get(roomId);
    }
}
