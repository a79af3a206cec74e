/*
 * Runs one of two visibility-driven actions, chosen by kind. For kind 0 the target is a
 * GiftManager: the visible flag becomes its foreground state. When the flag is true, preloading is
 * pumped and the sizes of both queues are logged; when false, only a pause is logged. Any other
 * kind treats the target as a LiveContainerFragment and passes the flag to its gesture root.
 */
package gift;

import android.util.Log;

import com.zb.live.sdk.LiveContainerFragment;
import com.zb.live.web.LiveGestureFrameLayout;

/** Kind 0 toggles gift preloading; any other kind hands the horizontal gesture to the SDK. */
public final class PreloadToggleTask implements Runnable {

    public final int kind;
    public final Object target;
    public final boolean visible;

    public PreloadToggleTask(final Object target, final boolean visible, final int kind) {
        this.kind = kind;
        this.target = target;
        this.visible = visible;
    }

    @Override
    public final void run() {
        final int k = kind;
        final boolean visible = this.visible;
        final Object target = this.target;
        switch (k) {
            case 0: {
                GiftManager g = (GiftManager) target;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(g, "this$0");
                g.inForeground = visible;
                String msg;
                if (visible) {
                    g.pumpPreload();
                    msg = "gift preload enabled visible=" + g.visibleQueue.size()
                            + " background=" + g.backgroundQueue.size();
                } else {
                    msg = "gift preload paused";
                }
                Log.i("GiftManager", msg);
                break;
            }
            default: {
                LiveContainerFragment f = (LiveContainerFragment) target;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(f, "this$0");
                // Skipped when the fragment is detached or its views are not ready, so a post that
                // runs after teardown or before setup changes nothing.
                if (!f.isAdded() || !f.viewsReady) return;
                LiveGestureFrameLayout g = f.gestureRoot;
                if (g != null) {
                    g.setSdkOwnsHorizontalGesture(visible);
                }
                break;
            }
        }
    }
}
