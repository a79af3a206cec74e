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

/**
 * Receives the result code of one surface copy and hands compositing to SurfaceCopyAction. The
 * whole capture state goes with it so the chain can continue with the next surface.
 */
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

    public CaptureStepCallback(BooleanRef booleanRef, Canvas canvas, Rect rect, Bitmap bitmap, Rect rect2, Paint paint, WindowSnapshotCapture windowSnapshotCapture, ObjectRef<Runnable> objectRef, Function1<? super Bitmap, Unit> function1, Iterator<? extends SurfaceView> it, Bitmap bitmap2, int[] iArr) {
        super(1);
        this.$done = booleanRef;
        this.$canvas = canvas;
        this.$srcRect = rect;
        this.$snap = bitmap;
        this.$dstRect = rect2;
        this.$xfPaint = paint;
        this.$handler = windowSnapshotCapture;
        this.$timeout = objectRef;
        this.$onDone = (Function1<Bitmap, Unit>) function1;
        this.$views = (Iterator<SurfaceView>) it;
        this.$workingBitmap = bitmap2;
        this.$rootLoc = iArr;
    }

    @Override // Function1
    public final Object invoke(Object obj) {
        int i = ((Number) obj).intValue();
        // Once the capture is done or cancelled, late copy results are dropped. Otherwise the step
        // runs through captureSafely with the shared done flag, timeout and callback.
        if (!this.$done.element) {
            WindowSnapshotCapture windowSnapshotCapture = this.$handler;
            ObjectRef<Runnable> objectRef = this.$timeout;
            Function1<Bitmap, Unit> function1 = this.$onDone;
            WindowSnapshotCapture.captureSafely(this.$done, windowSnapshotCapture, objectRef, function1, new SurfaceCopyAction(i, this.$canvas, this.$srcRect, this.$snap, this.$dstRect, this.$xfPaint, this.$done, windowSnapshotCapture, objectRef, function1, this.$views, this.$workingBitmap, this.$rootLoc));
        }
        return Unit.INSTANCE;
    }
}
