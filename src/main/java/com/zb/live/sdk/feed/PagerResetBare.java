package com.zb.live.sdk.feed;

import kotlin.Unit;

import kotlin.collections.CollectionsKt;

import feed.LiveFeedRoom;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/** Ends a drag without shifting the pages: re-lays them out and reports the current page. */
public final class PagerResetBare extends Lambda implements Function0 {
    public final LiveFeedPager pager;

    public PagerResetBare(LiveFeedPager pager) {
        super(0);
        this.pager = pager;
    }

    @Override
    public Object invoke() {
        // Nothing is shifted, so currentIndex stays the page the drag started on, and that page is
        // requested again.
        pager.dragging = false;
        LiveFeedPager.Listener listener = pager.getListener();
        if (listener != null) {
            listener.onDragStateChanged(false);
        }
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
