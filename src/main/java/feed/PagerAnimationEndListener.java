/*
 * Runs a settle callback when the pager's settle animation ends, but only if the animation was not
 * cancelled. The captured index must also still equal the gesture state's generation, and the
 * animation must still be the pager's settleAnimator. On that path, it clears settleAnimator and
 * then calls onFinished.
 */
package feed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import com.zb.live.sdk.feed.LiveFeedPager;
import gesture.GestureState;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class PagerAnimationEndListener extends AnimatorListenerAdapter {
    public final int index;
    public final LiveFeedPager pager;
    /**
     * Set by onAnimationCancel. Android still calls onAnimationEnd after a cancel, so this flag is
     * what keeps a cancelled run from finishing.
     */
    public boolean cancelled;
    public final Function0<Unit> onFinished;

    public PagerAnimationEndListener(LiveFeedPager pager, int index, Function0<Unit> onFinished) {
        this.pager = pager;
        this.index = index;
        this.onFinished = onFinished;
    }

    @Override // android.animation.AnimatorListenerAdapter, android.animation.Animator.AnimatorListener
    public final void onAnimationCancel(Animator animation) {
        Intrinsics.checkNotNullParameter(animation, "animation");
        this.cancelled = true;
    }

    @Override // android.animation.AnimatorListenerAdapter, android.animation.Animator.AnimatorListener
    public final void onAnimationEnd(Animator animation) {
        Intrinsics.checkNotNullParameter(animation, "animation");
        LiveFeedPager liveFeedPager = this.pager;
        GestureState gestureState = liveFeedPager.gestureState;
        boolean skip = true;
        boolean wasCancelled = this.cancelled;
        gestureState.getClass();
        // A mismatched generation or a different stored animator marks this end as stale, and it
        // is ignored.
        if (!wasCancelled && this.index == gestureState.generation && liveFeedPager.settleAnimator == animation) {
            skip = false;
        }
        if (skip) {
            return;
        }
        // Cleared before onFinished runs, so any animator the callback stores in settleAnimator is
        // not wiped afterwards.
        liveFeedPager.settleAnimator = null;
        this.onFinished.invoke();
    }
}
