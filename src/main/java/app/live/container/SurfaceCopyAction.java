/*
 * One step in layering SurfaceView contents over a window snapshot; it runs after a single surface
 * has been pixel-copied and receives that copy's result code. On failure it ends the whole capture
 * with null. On success it draws that surface's copy into the shared canvas and asks
 * WindowCaptureTask.drawNext to continue with the remaining surfaces from the same iterator, so
 * surfaces are handled one at a time.
 */
package app.live.container;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.SurfaceView;

import java.util.Iterator;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref;

public final class SurfaceCopyAction extends Lambda implements Function0 {
    public final int result;
    public final Canvas canvas;
    public final Rect clipRect;
    public final Bitmap bitmap;
    public final Rect dstRect;
    public final Paint paint;
    public final Ref.BooleanRef done;
    public final WindowSnapshotCapture capturer;
    public final Ref.ObjectRef<Runnable> timeout;
    public final Function1<Bitmap, Unit> onResult;
    public final Iterator<SurfaceView> surfaces;
    public final Bitmap surfaceBitmap;
    public final int[] pixels;

    public SurfaceCopyAction(int result, Canvas canvas, Rect rect, Bitmap bitmap, Rect rect2, Paint paint, Ref.BooleanRef booleanRef, WindowSnapshotCapture windowSnapshotCapture, Ref.ObjectRef<Runnable> objectRef, Function1<? super Bitmap, Unit> function1, Iterator<? extends SurfaceView> it, Bitmap bitmap2, int[] iArr) {
        super(0);
        this.result = result;
        this.canvas = canvas;
        this.clipRect = rect;
        this.bitmap = bitmap;
        this.dstRect = rect2;
        this.paint = paint;
        this.done = booleanRef;
        this.capturer = windowSnapshotCapture;
        this.timeout = objectRef;
        this.onResult = (Function1<Bitmap, Unit>) function1;
        this.surfaces = (Iterator<SurfaceView>) it;
        this.surfaceBitmap = bitmap2;
        this.pixels = iArr;
    }

    @Override
    public final Object invoke() {
        int result = this.result;
        if (result != 0) {
            logging.AppLog appLog = logging.AppLog.INSTANCE;
            String message = "Surface copy failed (" + result + "); using opaque cover";
            appLog.getClass();
            logging.AppLog.warn("WindowSnapshotCapture", message, null);
            // finishCapture sets the shared done flag and cancels the timeout, so any later finish
            // for this capture does nothing.
            WindowSnapshotCapture.finishCapture(this.done, this.capturer, this.timeout, this.onResult, (Bitmap) null);
        } else {
            // Saving first lets restoreToCount drop the clip afterwards, so the next surface is
            // not limited to this rectangle.
            int save = this.canvas.save();
            this.canvas.clipRect(this.clipRect);
            Canvas canvas = this.canvas;
            Bitmap bitmap = this.bitmap;
            Rect rect = this.dstRect;
            Paint paint = this.paint;
            // A null source rect draws the whole copied bitmap, scaled into dstRect.
            canvas.drawBitmap(bitmap, (Rect) null, rect, paint);
            this.canvas.restoreToCount(save);
            // The same canvas, paint, iterator, done flag and timeout are handed on, so every step
            // works on one capture's shared state.
            WindowCaptureTask.drawNext(this.surfaceBitmap, this.canvas, this.paint, this.capturer, this.surfaces, this.onResult, this.done, this.timeout, this.pixels);
        }
        return Unit.INSTANCE;
    }
}
