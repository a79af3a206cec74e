/*
 * Maps a room id to the Boolean stored for it in the controller's pendingJoins map. It returns
 * null when the id has no entry. It only reads the map and changes no state.
 */
package feed;

import com.zb.live.sdk.feed.LiveFeedController;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class RoomStateLookup extends Lambda implements Function1 {
    public final LiveFeedController controller;

    public RoomStateLookup(LiveFeedController liveFeedController) {
        super(1);
        this.controller = liveFeedController;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        String roomId = (String) obj;
        Intrinsics.checkNotNullParameter(roomId, "roomId");
        return (Boolean) this.controller.pendingJoins.get(roomId);
    }
}
