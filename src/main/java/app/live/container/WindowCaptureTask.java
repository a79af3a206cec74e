/*
 * Captures a window's root view into a bitmap and reports it through the shared onDone callback.
 * Below API 26 it can only draw the view tree itself, so a tree that holds any visible SurfaceView
 * ends with null. From API 26 it asks the copier for the whole window and hands
 * WindowCopyResultHandler the visible SurfaceViews in reverse order. drawNext is the loop step: it
 * stops on cancellation, hands the bitmap to finishCapture once the iterator is empty, and
 * otherwise starts CaptureNextCallback for the next surface.
 */
package app.live.container;

import kotlin.Unit;

import kotlin.jvm.internal.Intrinsics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import java.util.ArrayList;
import java.util.Iterator;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref.BooleanRef;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref.ObjectRef;

public final class WindowCaptureTask extends Lambda implements Function0 {
    public final BooleanRef $done;
    public final WindowSnapshotCapture $handler;
    public final Function1<Bitmap, Unit> $onDone;
    public final ObjectRef<Runnable> $timeout;
    public final View $view;
    public final Window $window;

    public WindowCaptureTask(WindowSnapshotCapture windowSnapshotCapture, View view, Window window, BooleanRef booleanRef, ObjectRef<Runnable> objectRef, Function1<? super Bitmap, Unit> function1) {
        super(0);
        this.$handler = windowSnapshotCapture;
        this.$view = view;
        this.$window = window;
        this.$done = booleanRef;
        this.$timeout = objectRef;
        this.$onDone = (Function1<Bitmap, Unit>) function1;
    }

    /**
     * Once the done flag is set, nothing further runs and onDone is not reached from here. Each
     * non-final step goes through captureSafely.
     */
    public static final void drawNext(Bitmap bitmap, Canvas canvas, Paint paint, WindowSnapshotCapture windowSnapshotCapture, Iterator it, Function1 function1, BooleanRef booleanRef, ObjectRef objectRef, int[] iArr) {
        if (!booleanRef.element) {
            if (!it.hasNext()) {
                WindowSnapshotCapture.finishCapture(booleanRef, windowSnapshotCapture, objectRef, function1, bitmap);
            } else {
                WindowSnapshotCapture.captureSafely(booleanRef, windowSnapshotCapture, objectRef, function1, new CaptureNextCallback(bitmap, canvas, paint, windowSnapshotCapture, it, function1, booleanRef, objectRef, iArr));
            }
        }
    }

    /**
     * Depth-first, pre-order walk that appends every SurfaceView with a size, in drawing order. A
     * view that is not shown or is fully transparent is skipped along with its whole subtree.
     */
    public static final void collectVisibleSurfaces(View view, ArrayList list) {
        if (view.isShown() && !(view.getAlpha() <= 0.0f)) {
            if (view instanceof SurfaceView) {
                // Zero-sized surfaces are left out, so no zero-sized bitmap is requested for them
                // later.
                if (view.getWidth() > 0 && view.getHeight() > 0) {
                    list.add(view);
                }
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                int childCount = group.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View childAt = group.getChildAt(i);
                    Intrinsics.checkNotNullExpressionValue(childAt, "getChildAt(...)");
                    collectVisibleSurfaces(childAt, list);
                }
            }
        }
    }

    @Override // Function0
    public final Object invoke() {
        Function1<Bitmap, Unit> function1;
        ObjectRef<Runnable> objectRef;
        BooleanRef booleanRef;
        Bitmap createSnapshotBitmap = WindowSnapshotCapture.createSnapshotBitmap(this.$handler, this.$view.getWidth(), this.$view.getHeight());
        ArrayList arrayList = new ArrayList();
        WindowCaptureTask.collectVisibleSurfaces(this.$view, arrayList);
        // Older APIs take only the direct-draw path, which cannot include SurfaceView content, so
        // only trees without surfaces are drawn.
        if (Build.VERSION.SDK_INT < 26) {
            if (arrayList.isEmpty()) {
                Canvas canvas2 = new Canvas(createSnapshotBitmap);
                // Maps view coordinates onto a bitmap that may differ in size from the view; a
                // bitmap half the view's width gives an x scale of 0.5.
                canvas2.scale((float) createSnapshotBitmap.getWidth() / this.$view.getWidth(), (float) createSnapshotBitmap.getHeight() / this.$view.getHeight());
                this.$view.draw(canvas2);
                booleanRef = this.$done;
                WindowSnapshotCapture windowSnapshotCapture = this.$handler;
                objectRef = this.$timeout;
                function1 = this.$onDone;
                WindowSnapshotCapture.finishCapture(booleanRef, windowSnapshotCapture, objectRef, function1, createSnapshotBitmap);
                return Unit.INSTANCE;
            }
            WindowSnapshotCapture.finishCapture(this.$done, this.$handler, this.$timeout, this.$onDone, null);
            return Unit.INSTANCE;
        }
        // The list is reversed, so the last-collected surface, which is frontmost in drawing
        // order, comes first. With DST_OVER, each later surface lands behind those already drawn.
        Iterator it = kotlin.collections.CollectionsKt.asReversed(arrayList).iterator();
        // The root's window position, which CaptureNextCallback uses to turn each surface's window
        // coordinates into root-relative ones.
        int[] iArr = new int[2];
        this.$view.getLocationInWindow(iArr);
        Canvas canvas3 = new Canvas(createSnapshotBitmap);
        canvas3.scale((float) createSnapshotBitmap.getWidth() / this.$view.getWidth(), (float) createSnapshotBitmap.getHeight() / this.$view.getHeight());
        Paint paintPaint = new Paint(2);
        // surfaces are drawn behind what is already in the bitmap
        paintPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
        BooleanRef booleanRef2 = this.$done;
        WindowSnapshotCapture windowSnapshotCapture2 = this.$handler;
        ObjectRef<Runnable> objectRef2 = this.$timeout;
        Function1<Bitmap, Unit> function12 = this.$onDone;
        WindowCopyResultHandler windowCopyCallback = new WindowCopyResultHandler(createSnapshotBitmap, canvas3, paintPaint, windowSnapshotCapture2, it, function12, booleanRef2, objectRef2, iArr);
        // The window copy is asynchronous; WindowCopyResultHandler receives its result along with
        // the iterator, canvas and paint it needs to continue.
        windowSnapshotCapture2.copier.copyWindow(this.$window, createSnapshotBitmap, windowCopyCallback);
        return Unit.INSTANCE;
    }
}
