package com.zb.live.sdk.feed;

import b4.q_2;

import a4.Unit;
import feed.LiveFeedRoom;
import n4.Function0;
import o4.Lambda;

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
        pager.layoutPages();
        pager.applyPageStates();
        // When no room comes back for currentIndex, no page is requested, but notifyIdle still
        // runs.
        LiveFeedRoom room = (LiveFeedRoom) q_2.x0(pager.currentIndex, pager.items);
        if (room != null) {
            LiveFeedPager.Listener listener2 = pager.getListener();
            if (listener2 != null) {
                listener2.onPageRequested(pager.currentIndex, room);
            }
        }
        pager.notifyIdle();
        return Unit.INSTANCE;
    }
}
