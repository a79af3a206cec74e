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
    public final Object invoke(Object obj, Object obj2) {
        String str = (String) obj;
        boolean booleanValue = ((Boolean) obj2).booleanValue();
        Intrinsics.checkNotNullParameter(str, "roomId");
        // Writes the same closedRooms map that RoomFlagLookup reads.
        this.controller.closedRooms.put(str, Boolean.valueOf(booleanValue));
        // Page states are reapplied at once, so the pager shows the new flag without waiting for
        // another event.
        this.controller.pager.applyPageStates();
        return Unit.INSTANCE;
    }
}
