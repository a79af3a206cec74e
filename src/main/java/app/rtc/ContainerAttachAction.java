/*
 * Installs the manager's shared container layout as the only child of a given ViewGroup and
 * records that group as the manager's rootView. The first call builds a full-size transparent
 * FrameLayout; later calls reuse it.
 */
package app.rtc;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ContainerAttachAction extends Lambda implements Function0 {

    public final LiveRtcManager rtc;

    public final ViewGroup container;

    public ContainerAttachAction(LiveRtcManager rtc, ViewGroup container) {
        super(0);
        this.rtc = rtc;
        this.container = container;
    }

    @Override
    public final Object invoke() {
        LiveRtcManager manager = rtc;
        ViewGroup parent = container;

        // rootView is set before any view work, so it points at the new parent even when the
        // container already existed.
        manager.rootView = parent;
        View containerLayout = manager.containerLayout;
        if (containerLayout == null) {
            FrameLayout frameLayout = new FrameLayout(parent.getContext());
            frameLayout.setLayoutParams(new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
            ));
            frameLayout.setBackgroundColor(Color.TRANSPARENT);
            manager.containerLayout = frameLayout;
        } else {

            // A view may have only one parent, so a reused layout is detached from its old parent
            // first; otherwise addView would throw.
            ViewParent view = containerLayout.getParent();
            ViewGroup group;
            if (view instanceof ViewGroup) {
                group = (ViewGroup) view;
            } else {
                group = null;
            }
            if (group != null) {
                group.removeView(containerLayout);
            }
        }

        // Every existing child of the new parent is removed, leaving the container as its single
        // child.
        parent.removeAllViews();
        parent.addView(manager.containerLayout);

        return Unit.INSTANCE;
    }
}
