/*
 * Makes the root and container views visible and asks them to lay out again. When the remote uid
 * is non-zero, it binds remote video for that uid and waits for the primary texture's layout.
 */
package app.rtc;

import android.view.TextureView;
import android.view.View;

import app.live.core.AppUtils;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Shows the RTC views and binds the remote video for the current uid.
 */
public final class ShowViewsAction extends Lambda implements Function0 {

    public final LiveRtcManager controller;

    public ShowViewsAction(LiveRtcManager controller) {
        super(0);
        this.controller = controller;
    }

    @Override
    public final Object invoke() {
        View root = controller.rootView;
        if (root != null) {
            // Visibility is set before requestLayout so that the new layout pass includes the
            // view.
            root.setVisibility(View.VISIBLE);
            root.requestLayout();
        }
        View container = controller.containerLayout;
        if (container != null) {
            container.setVisibility(View.VISIBLE);
        }
        // The container field is read again rather than reused, so a null at either read simply
        // skips that step.
        View container2 = controller.containerLayout;
        if (container2 != null) {
            container2.requestLayout();
        }
        final int uid = controller.remoteUid;
        // With a zero uid the views are shown, but no video is bound and no layout wait starts.
        if (AppUtils.isNonZero(uid)) {
            controller.bindRemoteVideo(uid);
            TextureView primary = controller.primaryTexture;
            if (primary != null) {
                // Waits only when a primary texture exists; otherwise the bind stands alone.
                controller.waitForLayout(primary, uid);
            }
        }
        return Unit.INSTANCE;
    }
}
