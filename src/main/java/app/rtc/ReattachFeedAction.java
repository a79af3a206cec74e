/*
 * Reattaches a TextureView as the live feed target. When the manager is fully live, the view
 * becomes the primary texture and the canvas is rebound. Otherwise the canvas is marked pending,
 * remote video is set up again, and the ready callback fires if rendering is already ready.
 */
package app.rtc;

import android.view.TextureView;

import app.live.core.AppUtils;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Deferred feed reattachment action.
 */
public final class ReattachFeedAction extends Lambda implements Function0 {

    public final TextureView view;
    public final LiveRtcManager controller;

    public ReattachFeedAction(TextureView view, LiveRtcManager controller) {
        super(0);
        this.view = view;
        this.controller = controller;
    }

    @Override
    public final Object invoke() {
        final TextureView view2 = view;
        if (view2 != null) {
            // The texture is stored even when not joined or the uid is zero, so a later bind can
            // use it.
            controller.feedTexture = view2;
            final int uid = controller.remoteUid;
            if (controller.joined && AppUtils.isNonZero(uid)) {
                String roomId = controller.joinedRoomId;
                view2.getWidth();
                view2.getHeight();
                controller.log(new StringBuilder().append("RTC_REATTACH_FEED room=").append(controller.joinedRoomId != null ? controller.joinedRoomId : "").append(' ').append(view2.getWidth()).append('x').append(view2.getHeight()).toString());
                // Fully live means a connection exists, the first frame has been seen and the host
                // is active.
                if (controller.connection != null && controller.firstFrameSeen && controller.hostActive) {
                    controller.setPrimaryTexture(view2);
                    controller.refreshCover();
                    String room2 = controller.joinedRoomId;
                    // Prefers rebinding through the feed manager. When there is no joined room or
                    // the rebind returns false, it falls back to a full bindCanvas.
                    if (room2 != null && controller.feedManager.rebindCanvas(room2, view2, false)) {
                        controller.onCanvasBound(uid, view2);
                    } else {
                        controller.bindCanvas(view2, uid);
                    }
                } else {
                    // Resets the canvas state to pending and not ready before setupRemoteVideo, so
                    // the bind is redone from scratch.
                    controller.canvasPending = true;
                    controller.canvasReady = false;
                    controller.setupRemoteVideo(uid, true);
                    controller.refreshCover();
                    final LiveRtcManager manager = controller;
                    if (AppUtils.isNonZero(uid)) {
                        // The callback fires only if rendering is already ready; otherwise nothing
                        // is signalled here.
                        if (manager.isRenderReady()) {
                            final Function1 cb = manager.onRemoteVideoReady;
                            if (cb != null) {
                                cb.invoke(uid);
                            }
                        }
                    }
                }
            }
        }
        return Unit.INSTANCE;
    }
}
