/*
 * Stateless function that maps a LiveFeedRoom to its roomId and is shared through the INSTANCE
 * singleton. The constructor passes its arity to Lambda, and INSTANCE uses 1 for its single
 * parameter.
 */
package feed;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class RoomIdSelector extends Lambda implements Function1 {
    public static final RoomIdSelector INSTANCE = new RoomIdSelector(1);

    public RoomIdSelector(int arity) {
        super(arity);
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        LiveFeedRoom liveFeedRoom = (LiveFeedRoom) obj;
        Intrinsics.checkNotNullParameter(liveFeedRoom, "it");
        return liveFeedRoom.roomId;
    }
}
