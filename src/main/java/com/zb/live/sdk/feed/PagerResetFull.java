package com.zb.live.sdk.feed;

import kotlin.Unit;

import kotlin.collections.CollectionsKt;

import feed.LiveFeedRoom;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/** Ends a drag by shifting the pages forward, re-laying them out and reporting the current page. */
public final class PagerResetFull extends Lambda implements Function0 {
    public final LiveFeedPager pager;

    public PagerResetFull(LiveFeedPager pager) {
        super(0);
        this.pager = pager;
    }

    @Override
    public Object invoke() {
        // The drag end is reported before shiftForward, so the listener logs the index the drag
        // started from.
        pager.dragging = false;
        LiveFeedPager.Listener listener = pager.getListener();
        if (listener != null) {
            listener.onDragStateChanged(false);
        }
        pager.shiftForward();
        // dragOffset is zeroed before the pages are laid out and their states applied.
        pager.dragOffset = 0f;
        pager.applyTranslations();
        pager.applyPageStates();
        // When no room comes back for currentIndex, no page is requested, but dispatchIdle still
        // runs.
        LiveFeedRoom room = (LiveFeedRoom) CollectionsKt.getOrNull(pager.items, pager.currentIndex);
        if (room != null) {
            LiveFeedPager.Listener listener2 = pager.getListener();
            if (listener2 != null) {
                listener2.onPageRequested(pager.currentIndex, room);
            }
        }
        pager.dispatchIdle();
        return Unit.INSTANCE;
    }
}
