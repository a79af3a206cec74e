package animation;

import android.animation.ValueAnimator;

import com.zb.live.sdk.feed.LiveFeedPager;

/** Settle animation step: moves the pager's pages to the animated offset. */
public final class PagerUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final LiveFeedPager pager;

    public PagerUpdateListener(LiveFeedPager pager) {
        this.pager = pager;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        pager.dragOffset = (Float) animation.getAnimatedValue();
        pager.applyTranslations();
    }
}
