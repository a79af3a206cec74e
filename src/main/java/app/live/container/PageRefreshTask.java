/*
 * A Runnable whose role depends on the constructor used. With the fragment, it updates the
 * screen-capture state for a page; with the feed controller, it marks whether a room's join is
 * pending. The shared key field holds the page in the first case and the room id in the second.
 */
package app.live.container;

import com.zb.live.sdk.LiveContainerFragment;
import com.zb.live.sdk.PendingEntryHolder;
import com.zb.live.sdk.feed.LiveFeedController;

import kotlin.jvm.internal.Intrinsics;

public final class PageRefreshTask implements Runnable {
    public final int kind;
    public final Object target;
    public final boolean enabled;
    public final String key;

    public PageRefreshTask(LiveContainerFragment liveContainerFragment, String page, boolean enabled) {
        this.kind = 0;
        this.target = liveContainerFragment;
        this.enabled = enabled;
        this.key = page;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        boolean enabled = this.enabled;
        String key = this.key;
        Object targetObj = this.target;
        switch (kind) {
            case 0:
                LiveContainerFragment fragment = (LiveContainerFragment) targetObj;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                Intrinsics.checkNotNullParameter(key, "$page");
                // Skips the work if, when the task finally runs, the fragment is no longer added
                // or its views are not ready.
                if (!fragment.isAdded() || !fragment.viewsReady) {
                    return;
                }
                // Only when enabling is the current pending entry taken by its own id, and this
                // happens before the capture state changes; when disabling, any pending entry is
                // left alone.
                if (enabled) {
                    PendingEntryHolder.Entry entry = fragment.roomEntryPresentation.pending;
                    if (entry != null) {
                        fragment.roomEntryPresentation.take(entry.entryId);
                    }
                }
                fragment.updateScreenCaptureState(key, enabled);
                return;
            default:
                LiveFeedController controller = (LiveFeedController) targetObj;
                Intrinsics.checkNotNullParameter(controller, "this$0");
                Intrinsics.checkNotNullParameter(key, "$roomId");
                controller.setJoinPending(key, enabled);
                return;
        }
    }

    public PageRefreshTask(LiveFeedController liveFeedController, String roomId, boolean enabled) {
        this.kind = 1;
        this.target = liveFeedController;
        this.key = roomId;
        this.enabled = enabled;
    }
}
