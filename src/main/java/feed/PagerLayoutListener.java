/*
 * Runs a callback once, on the first global layout pass in which the pager has a positive height.
 */
package feed;

import android.view.ViewTreeObserver;

import kotlin.Unit;
import com.zb.live.sdk.feed.LiveFeedPager;
import kotlin.jvm.functions.Function0;

public final class PagerLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final LiveFeedPager pager;
    public final Function0<Unit> onLaidOut;

    public PagerLayoutListener(LiveFeedPager pager, Function0<Unit> function0) {
        this.pager = pager;
        this.onLaidOut = function0;
    }

    @Override
    public final void onGlobalLayout() {
        // Passes with zero height are ignored, and the listener stays registered for the next one.
        if (this.pager.getHeight() <= 0) {
            return;
        }
        // Removed before invoking, so a layout that the callback triggers cannot run it again.
        this.pager.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        this.onLaidOut.invoke();
    }
}
