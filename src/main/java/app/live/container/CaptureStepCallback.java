/*
 * Receives the integer result of one asynchronous surface copy. Unless the capture has already
 * ended, it passes that result to SurfaceCopyAction, run through captureSafely. Along with it go
 * the surface bitmap, its two rects and the shared capture state, including the surface iterator.
 * It sits between CaptureNextCallback, which starts the copy, and the rest of the chain.
 */
package app.live.container;

import kotlin.Unit;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.SurfaceView;

import java.util.Iterator;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref.BooleanRef;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref.ObjectRef;

public final class CaptureStepCallback extends Lambda implements Function1 {
    public final BooleanRef $done;
    public final Canvas $canvas;
    public final Rect $dstRect;
    public final WindowSnapshotCapture $handler;
    public final Function1<Bitmap, Unit> $onDone;
    public final int[] $rootLoc;
    public final Bitmap $snap;
    public final Rect $srcRect;
    public final ObjectRef<Runnable> $timeout;
    public final Bitmap $workingBitmap;
    public final Iterator<SurfaceView> $views;
    public final Paint $xfPaint;

    public CaptureStepCallback(BooleanRef done, Canvas canvas, Rect srcRect, Bitmap snap, Rect dstRect, Paint xfPaint, WindowSnapshotCapture handler, ObjectRef<Runnable> timeout, Function1<? super Bitmap, Unit> onDone, Iterator<? extends SurfaceView> views, Bitmap workingBitmap, int[] rootLoc) {
        super(1);
        this.$done = done;
        this.$canvas = canvas;
        this.$srcRect = srcRect;
        this.$snap = snap;
        this.$dstRect = dstRect;
        this.$xfPaint = xfPaint;
        this.$handler = handler;
        this.$timeout = timeout;
        this.$onDone = (Function1<Bitmap, Unit>) onDone;
        this.$views = (Iterator<SurfaceView>) views;
        this.$workingBitmap = workingBitmap;
        this.$rootLoc = rootLoc;
    }

    @Override // Function1
    public final Object invoke(Object obj) {
        // The copier reports its outcome as a number, which is read as an int and forwarded
        // unchanged.
        int result = ((Number) obj).intValue();
        // TimeoutCanceller sets this flag when the capture is cancelled. A copy that completes
        // after that is ignored, and nothing more runs for it.
        if (!this.$done.element) {
            WindowSnapshotCapture windowSnapshotCapture = this.$handler;
            ObjectRef<Runnable> timeout = this.$timeout;
            Function1<Bitmap, Unit> onDone = this.$onDone;
            WindowSnapshotCapture.captureSafely(this.$done, windowSnapshotCapture, timeout, onDone, new SurfaceCopyAction(result, this.$canvas, this.$srcRect, this.$snap, this.$dstRect, this.$xfPaint, this.$done, windowSnapshotCapture, timeout, onDone, this.$views, this.$workingBitmap, this.$rootLoc));
        }
        return Unit.INSTANCE;
    }
}
