/*
 * Polls a TextureView's SurfaceTexture every 16 ms on the manager's main handler to detect when a
 * new frame has actually been drawn for the primary canvas. It then reports readiness through
 * onHostPlaybackReady with the reason surface_frame. Only one check is live at a time:
 * pendingCanvasCheck must point at this instance. It is cleared on entry and set again when
 * rescheduling, so installing a newer check cancels older ones. Each run first checks that there
 * is no connection and that the view, the stored generation, the room and the join generation
 * still match before it samples the timestamp.
 */
package app.rtc;

import android.graphics.SurfaceTexture;
import android.view.TextureView;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.jvm.internal.Intrinsics;

public final class SurfaceFrameChecker implements Runnable {


    public final LiveRtcManager rtc;

    public final TextureView view;

    public final int generation;

    public final String room;

    public final CanvasBindingCache.Binding token;


    public SurfaceFrameChecker(LiveRtcManager rtc, TextureView view, int generation, String room, CanvasBindingCache.Binding token) {
        this.rtc = rtc;
        this.view = view;
        this.generation = generation;
        this.room = room;
        this.token = token;
    }

    @Override
    public final void run() {
        LiveRtcManager rtc = this.rtc;
        // Another instance in pendingCanvasCheck means this one was superseded, so it stops
        // without touching state.
        if (rtc.pendingCanvasCheck != this) {
            return;
        }
        Long timestamp = null;
        Object frameTime = null;
        // Cleared before the checks, so any failed condition below ends polling unless the tail
        // sets it again.
        rtc.pendingCanvasCheck = null;

        if (rtc.connection == null
                && rtc.primaryTexture == this.view
                && rtc.remoteUid == this.generation
                && Intrinsics.areEqual(rtc.joinedRoomId, this.room)
                && this.rtc.joinGeneration.get() == this.token.generation) {
            SurfaceTexture surfaceTexture = this.view.getSurfaceTexture();
            if (surfaceTexture != null) {
                Object result;
                // getTimestamp is wrapped so that a failure leaves the timestamp null instead of
                // throwing out of the runnable.
                try {
                    result = surfaceTexture.getTimestamp();
                } catch (Throwable e) {
                    result = ResultKt.createFailure(e);
                }
                if (!(result instanceof Result.Failure)) {
                    frameTime = result;
                }
                timestamp = (Long) frameTime;
                frameTime = timestamp;
            }
            // The binding is obtained even when there is no surface or timestamp; a null timestamp
            // is passed through as is.
            CanvasBindingCache.Binding binding = this.rtc.surfaceGate.obtainBinding(this.token.generation, this.room,
                    this.generation, this.view, surfaceTexture, timestamp);

            if (this.rtc.joined) {
                LiveRtcManager current = this.rtc;
                if (current.canvasReady && current.hostActive && current.hostVisible) {
                    CanvasBindingCache surfaceGate = current.surfaceGate;
                    // The frame is ready once the surface timestamp moved past the one seen at binding time
                    if (surfaceGate.cachedBinding == binding && !binding.ready && binding.surfaceTexture != null) {
                        Long frame = binding.renderedFrame;
                        // Example: with renderedFrame 1000 and a current timestamp of 1033 the
                        // binding becomes ready; an equal value, a null value or a timestamp of 0
                        // keeps polling.
                        if (frame != null && frameTime != null && timestamp.longValue() != 0L
                                && !Intrinsics.areEqual(frameTime, frame)) {
                            binding.ready = true;
                            this.rtc.log("RTC_CANVAS_FRAME_READY room=" + this.room + " view="
                                    + System.identityHashCode(this.view) + " gen=" + this.token.generation);
                            kotlin.jvm.functions.Function2 fn = this.rtc.onHostPlaybackReady;
                            if (fn != null) {
                                fn.invoke(this.generation, "surface_frame");
                            }
                            return;
                        }
                    }
                }
            }

            // Polling continues while the binding is not ready, including while the manager is not
            // joined or a canvas or host flag is off.
            if (!binding.ready) {
                LiveRtcManager current = this.rtc;
                current.pendingCanvasCheck = this;
                current.mainHandler.postDelayed(this, 16L);
            }
        }
    }
}
