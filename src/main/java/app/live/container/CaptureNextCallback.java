/*
 * Advances a chain that copies each visible SurfaceView into the shared window bitmap, one surface
 * per call. A surface with no visible part is skipped by going straight back to
 * WindowCaptureTask.drawNext. Otherwise its position relative to the root view is worked out, and
 * its pixels are copied asynchronously into a bitmap of its own size, with CaptureStepCallback
 * resuming the chain.
 */
package app.live.container;

import kotlin.Unit;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.SurfaceView;

import java.util.Iterator;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref.BooleanRef;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref.ObjectRef;

public final class CaptureNextCallback extends Lambda implements Function0 {
    public final BooleanRef $done;
    public final Bitmap $bitmap;
    public final Canvas $canvas;
    public final WindowSnapshotCapture $handler;
    public final Function1<Bitmap, Unit> $onDone;
    public final int[] $rootLoc;
    public final ObjectRef<Runnable> $timeout;
    public final Paint $xfPaint;
    public final Iterator<SurfaceView> $views;

    public CaptureNextCallback(Bitmap bitmap, Canvas canvas, Paint xfPaint, WindowSnapshotCapture handler, Iterator views, Function1 onDone, BooleanRef done, ObjectRef timeout, int[] rootLoc) {
        super(0);
        this.$views = views;
        this.$rootLoc = rootLoc;
        this.$handler = handler;
        this.$done = done;
        this.$bitmap = bitmap;
        this.$canvas = canvas;
        this.$xfPaint = xfPaint;
        this.$timeout = timeout;
        this.$onDone = onDone;
    }

    @Override // Function0
    public final Object invoke() {
        // drawNext checks hasNext before it creates this callback, so each call consumes exactly
        // one surface.
        SurfaceView surface = this.$views.next();
        Rect visibleRect = new Rect();
        // Nothing of this surface is visible, so no bitmap is allocated and no copy is started for
        // it.
        if (!surface.getLocalVisibleRect(visibleRect)) {
            WindowCaptureTask.drawNext(this.$bitmap, this.$canvas, this.$xfPaint, this.$handler, this.$views, this.$onDone, this.$done, this.$timeout, this.$rootLoc);
            return Unit.INSTANCE;
        }
        int[] location = new int[2];
        surface.getLocationInWindow(location);
        // Subtracting the root's window position turns window coordinates into root-relative ones:
        // a surface at (100, 300) under a root at (0, 80) gets left 100 and top 220.
        int left = location[0] - this.$rootLoc[0];
        int top = location[1] - this.$rootLoc[1];
        Rect surfaceRect = new Rect(left, top, surface.getWidth() + left, surface.getHeight() + top);
        // The visible rect comes back in the surface's own coordinates, so the same shift puts it
        // in root coordinates next to surfaceRect.
        visibleRect.offset(left, top);
        Bitmap surfaceBitmap = WindowSnapshotCapture.createSnapshotBitmap(this.$handler, surface.getWidth(), surface.getHeight());
        this.$handler.copier.copySurface(surface, surfaceBitmap, new CaptureStepCallback(this.$done, this.$canvas, visibleRect, surfaceBitmap, surfaceRect, this.$xfPaint, this.$handler, this.$timeout, this.$onDone, this.$views, this.$bitmap, this.$rootLoc));
        return Unit.INSTANCE;
    }
}
