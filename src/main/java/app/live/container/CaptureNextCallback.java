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

/**
 * Copies the next SurfaceView into a bitmap of its own. The copy callback then composites it into
 * the window bitmap.
 */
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

    public CaptureNextCallback(Bitmap bitmap, Canvas canvas, Paint paint, WindowSnapshotCapture windowSnapshotCapture, Iterator it, Function1 function1, BooleanRef booleanRef, ObjectRef objectRef, int[] iArr) {
        super(0);
        this.$views = it;
        this.$rootLoc = iArr;
        this.$handler = windowSnapshotCapture;
        this.$done = booleanRef;
        this.$bitmap = bitmap;
        this.$canvas = canvas;
        this.$xfPaint = paint;
        this.$timeout = objectRef;
        this.$onDone = function1;
    }

    @Override // Function0
    public final Object invoke() {
        // drawNext checks hasNext before scheduling this, so next() has an element here.
        SurfaceView next = this.$views.next();
        Rect rect = new Rect();
        // A surface with no visible part is skipped, and the chain moves straight on to the next
        // one.
        if (!next.getLocalVisibleRect(rect)) {
            WindowCaptureTask.drawNext(this.$bitmap, this.$canvas, this.$xfPaint, this.$handler, this.$views, this.$onDone, this.$done, this.$timeout, this.$rootLoc);
            return Unit.INSTANCE;
        }
        int[] iArr = new int[2];
        next.getLocationInWindow(iArr);
        // Positions are made relative to the root view. For example, a surface at (100, 300) in a
        // root at (0, 80) lands at (100, 220).
        int i = iArr[0] - this.$rootLoc[0];
        int i2 = iArr[1] - this.$rootLoc[1];
        Rect rect2 = new Rect(i, i2, next.getWidth() + i, next.getHeight() + i2);
        // The visible part is shifted into the same root coordinates as the full surface rect.
        rect.offset(i, i2);
        Bitmap createSnapshotBitmap = WindowSnapshotCapture.createSnapshotBitmap(this.$handler, next.getWidth(), next.getHeight());
        this.$handler.copier.copySurface(next, createSnapshotBitmap, new CaptureStepCallback(this.$done, this.$canvas, rect, createSnapshotBitmap, rect2, this.$xfPaint, this.$handler, this.$timeout, this.$onDone, this.$views, this.$bitmap, this.$rootLoc));
        return Unit.INSTANCE;
    }
}
