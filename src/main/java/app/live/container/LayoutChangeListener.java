/*
 * On the next layout of the view, reports through the callback whether the fragment's pending room
 * entry matches the given page.
 */
package app.live.container;

import android.view.View;

import com.zb.live.sdk.LiveContainerFragment;
import com.zb.live.sdk.PendingEntryHolder;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/**
 * 只响应一次布局变化：移除自身后回报当前待处理入口是否就是该页面。
 */
public final class LayoutChangeListener implements View.OnLayoutChangeListener {
    public final Function1 callback;
    public final LiveContainerFragment fragment;
    public final String page;

    public LayoutChangeListener(LiveContainerFragment liveContainerFragment, String page, Function1 callback) {
        this.callback = callback;
        this.fragment = liveContainerFragment;
        this.page = page;
    }

    @Override
    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Removing itself first keeps later layout passes from calling the callback again.
        view.removeOnLayoutChangeListener(this);
        PendingEntryHolder.Entry entry = this.fragment.roomEntryPresentation.pending;
        // With no pending entry the compared id is null, so a non-null page yields false.
        Boolean result = Intrinsics.areEqual(entry != null ? entry.entryId : null, this.page);
        this.callback.invoke(result);
    }
}
