/*
 * Takes a room id and a Boolean and stores the flag in the controller's closedRooms map, replacing
 * any earlier value. It then reapplies the pager's page states so pages reflect the change at
 * once. RoomFlagLookup reads the same map. A null flag argument fails when it is unboxed.
 */
package feed;

import com.zb.live.sdk.feed.LiveFeedController;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class RoomFlagSetter extends Lambda implements Function2 {
    public final LiveFeedController controller;

    public RoomFlagSetter(LiveFeedController liveFeedController) {
        super(2);
        this.controller = liveFeedController;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object roomIdArg, Object closedArg) {
        String roomId = (String) roomIdArg;
        boolean isClosed = ((Boolean) closedArg).booleanValue();
        Intrinsics.checkNotNullParameter(roomId, "roomId");
        this.controller.closedRooms.put(roomId, Boolean.valueOf(isClosed));
        this.controller.pager.applyPageStates();
        return Unit.INSTANCE;
    }
}
