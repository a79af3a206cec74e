/*
 * Zero-argument function that returns the controller's isPaidMode() result on every call. Callers
 * therefore read the current value, not one captured at construction.
 */
package feed;

import com.zb.live.sdk.feed.LiveFeedController;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class PoolSnapshotProvider extends Lambda implements Function0 {
    public final LiveFeedController controller;

    public PoolSnapshotProvider(LiveFeedController liveFeedController) {
        super(0);
        this.controller = liveFeedController;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        return this.controller.isPaidMode();
    }
}
