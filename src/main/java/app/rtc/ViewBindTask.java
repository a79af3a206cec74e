/*
 * One Runnable with two jobs, chosen by kind, which is set by the constructor used. Kind 0 binds a
 * preloaded slot's remote video after a user joins. Kind 1 tries to bind the primary TextureView's
 * canvas to a uid, and it is the task that PreDrawBinder reruns before each draw. Owner and target
 * are held as Object and cast by kind, so each constructor's pairing of types is what keeps the
 * casts valid.
 */
package app.rtc;

import android.view.TextureView;
import android.view.View;

import io.agora.rtc2.RtcEngineEx;

public final class ViewBindTask implements Runnable {
    // 0: bind a preloaded slot, 1: bind the primary texture view
    public final int kind;
    public final Object owner;
    public final Object target;
    public final int uid;

    public ViewBindTask(RtcSlotManager owner, RtcSlotManager.Slot target, int uid) {
        this.kind = 0;
        this.owner = owner;
        this.target = target;
        this.uid = uid;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        int uid = this.uid;
        Object target = this.target;
        Object owner = this.owner;
        switch (kind) {
            case 0: {
                RtcSlotManager channel = (RtcSlotManager) owner;
                RtcSlotManager.Slot slot = (RtcSlotManager.Slot) target;

                // A slot that is no longer registered for its room is skipped, so a late join
                // event for an old slot binds nothing.
                if (channel.slotsByRoom.get(slot.roomId) == slot) {
                    slot.remoteUid = uid;
                    RtcEngineEx engine = channel.engine;
                    if (engine != null) {
                        // The mute is reapplied before binding, and neither step happens without
                        // an engine, though the uid is still stored.
                        channel.muteAudioIfNeeded(engine, slot, "preload_user_joined");
                        channel.bindRemoteVideo(slot, uid);
                    }
                }
                return;
            }
            default: {
                LiveRtcManager rtc = (LiveRtcManager) owner;
                TextureView it = (TextureView) target;
                // Both the uid and the view must still be current, so a retry for a replaced
                // texture or uid does nothing.
                if (rtc.remoteUid == uid && rtc.primaryTexture == it) {
                    if (it.getWidth() <= 0 || it.getHeight() <= 0) {
                        // Lay the texture out to the container size if it has not been measured yet
                        View view = rtc.rootView;
                        // Uses rootView first, else containerLayout, and only when that view
                        // already has a nonzero width and height.
                        if ((view != null || (view = rtc.containerLayout) != null)
                                && (view.getWidth() > 0 && view.getHeight() > 0)) {
                            // An exact measure and a layout at (0, 0) give an unmeasured texture
                            // the container's size, for example 1080x1920, before it is first
                            // drawn.
                            it.measure(View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.EXACTLY),
                                    View.MeasureSpec.makeMeasureSpec(view.getHeight(), View.MeasureSpec.EXACTLY));
                            it.layout(0, 0, view.getWidth(), view.getHeight());
                            view.getWidth();
                            view.getHeight();
                        }
                    }
                    // Binding needs a nonzero size and an available surface; otherwise nothing
                    // happens and the next pre-draw tries again.
                    if (it.getWidth() > 0 && it.getHeight() > 0 && it.isAvailable()) {
                        rtc.bindCanvas(it, uid);
                        // The pre-draw retry is removed only after a successful bind.
                        rtc.removePreDraw();
                    } else {
                        it.getWidth();
                        it.getHeight();
                        it.isAvailable();
                    }
                }
                return;
            }
        }
    }

    /**
     * Kind-1 constructor; note that it takes the uid before the view.
     */
    public ViewBindTask(LiveRtcManager owner, int uid, TextureView target) {
        this.kind = 1;
        this.owner = owner;
        this.uid = uid;
        this.target = target;
    }
}
