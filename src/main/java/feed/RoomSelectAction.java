/*
 * Zero-argument action that captures a controller and a room at construction. Each time it is
 * invoked, it calls ensurePreview with that same room. Because the room is immutable and held in a
 * final field, the target never changes after construction.
 */
package feed;

import com.zb.live.sdk.feed.LiveFeedController;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class RoomSelectAction extends Lambda implements Function0 {
    public final LiveFeedController controller;
    public final LiveFeedRoom room;

    public RoomSelectAction(LiveFeedController liveFeedController, LiveFeedRoom liveFeedRoom) {
        super(0);
        this.controller = liveFeedController;
        this.room = liveFeedRoom;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        this.controller.ensurePreview(this.room);
        return Unit.INSTANCE;
    }
}
