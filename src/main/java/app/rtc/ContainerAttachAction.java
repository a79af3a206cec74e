package app.rtc;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Puts the shared containerLayout into container, creating it on first use.
 */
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
        LiveRtcManager f3Var2 = rtc;
        ViewGroup container2 = container;

        f3Var2.rootView = container2;
        View containerLayout = f3Var2.containerLayout;
        if (containerLayout == null) {
            FrameLayout frameLayout = new FrameLayout(container2.getContext());
            // -1 is MATCH_PARENT in both dimensions, and background 0 is fully transparent.
            frameLayout.setLayoutParams(new FrameLayout.LayoutParams(
                    -1,
                    -1
            ));
            frameLayout.setBackgroundColor(0);
            f3Var2.containerLayout = frameLayout;
        } else {

            // A reused layout is first removed from its old parent, because addView throws for a
            // view that still has one.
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

        // The container is emptied first, so containerLayout ends up as its only child.
        container2.removeAllViews();
        container2.addView(f3Var2.containerLayout);

        return Unit.INSTANCE;
    }
}
