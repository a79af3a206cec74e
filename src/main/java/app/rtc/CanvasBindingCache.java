package app.rtc;

import android.graphics.SurfaceTexture;

import kotlin.jvm.internal.Intrinsics;

/**
 * Caches the most recent Binding and returns it again while the generation, room, surface mode and
 * the identical canvas and surface texture objects are unchanged. Any mismatch creates a fresh
 * Binding and stores it in place of the old one. The canvas and texture are compared by reference,
 * so an equal but distinct object counts as a change.
 */
public final class CanvasBindingCache {

    public Binding cachedBinding;

    public final Binding obtainBinding(int generation, String roomId, int surfaceMode, Object canvas, SurfaceTexture surfaceTexture, Long renderedFrame) {
        Binding current = cachedBinding;
        // A cached binding that already has a rendered frame satisfies any request. One without a
        // frame is reused only when the request has none either. For example, a cached null with a
        // request for 42L produces a new binding.
        if (current != null
            && current.generation == generation
            && Intrinsics.areEqual(current.roomId, roomId)
            && current.surfaceMode == surfaceMode
            && current.canvas == canvas
            && current.surfaceTexture == surfaceTexture
            && (current.renderedFrame != null || renderedFrame == null)) {
            return current;
        }
        // The replacement starts with ready false, so the old binding's ready flag is not carried
        // over.
        Binding created = new Binding(generation, roomId, surfaceMode, canvas, surfaceTexture, renderedFrame);
        cachedBinding = created;
        return created;
    }

    public static final class Binding {
        public final int generation;
        public final String roomId;
        public final int surfaceMode;
        public final Object canvas;
        public final Object surfaceTexture;
        public final Long renderedFrame;
        /**
         * Mutable flag that callers set; obtainBinding neither reads nor sets it, and it is not
         * part of the reuse test.
         */
        public boolean ready;

        public Binding(int generation, String roomId, int surfaceMode, Object canvas, SurfaceTexture surfaceTexture, Long renderedFrame) {
            this.generation = generation;
            this.roomId = roomId;
            this.surfaceMode = surfaceMode;
            this.canvas = canvas;
            this.surfaceTexture = surfaceTexture;
            this.renderedFrame = renderedFrame;
        }
    }
}
