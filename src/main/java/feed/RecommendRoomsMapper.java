/*
 * Kotlin one-argument function that maps a LiveFeedRoom to its roomId; INSTANCE is a shared,
 * stateless instance.
 */
package feed;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class RecommendRoomsMapper extends Lambda implements Function1 {
    public static final RecommendRoomsMapper INSTANCE = new RecommendRoomsMapper(1);

    @Override
    public final Object invoke(Object o) {
        // Any other argument type throws ClassCastException.
        LiveFeedRoom liveFeedRoom = (LiveFeedRoom) o;
        return liveFeedRoom.roomId;
    }

    public RecommendRoomsMapper(int arity) {
        super(arity);
    }
}
