/*
 * The second stage of a window snapshot. After the window itself has been pixel-copied into
 * bitmap, it either ends the capture or starts drawing SurfaceView contents on top through
 * WindowCaptureTask.drawNext.
 */
package app.live.container;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.SurfaceView;

import java.util.Iterator;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref;

/**
 * 窗口 PixelCopy 的结果：成功则继续绘制各 SurfaceView，失败则记录日志并以 null 结束。
 */
public final class WindowCopyResultHandler extends Lambda implements Function1 {
    public final Ref.BooleanRef done;
    public final Iterator<SurfaceView> surfaces;
    public final Bitmap bitmap;
    public final WindowSnapshotCapture capturer;
    public final Ref.ObjectRef<Runnable> timeout;
    public final Function1<Bitmap, Unit> onResult;
    public final int[] pixels;
    public final Canvas canvas;
    public final Paint paint;

    /**
     * The rootLoc array is stored as pixels and passed on to drawNext unchanged.
     */
    public WindowCopyResultHandler(Bitmap bitmap, Canvas canvas, Paint paint, WindowSnapshotCapture capturer, Iterator surfaces, Function1 onResult, Ref.BooleanRef done, Ref.ObjectRef timeout, int[] rootLoc) {
        super(1);
        this.done = done;
        this.surfaces = surfaces;
        this.bitmap = bitmap;
        this.capturer = capturer;
        this.timeout = timeout;
        this.onResult = onResult;
        this.pixels = rootLoc;
        this.canvas = canvas;
        this.paint = paint;
    }

    @Override
    public final Object invoke(Object obj) {
        int result = ((Number) obj).intValue();
        Ref.BooleanRef booleanRef = this.done;
        // If the shared done flag is already set, another path has finished this capture, so a
        // late result is dropped.
        if (booleanRef.element) {
            return Unit.INSTANCE;
        }
        // Any non-zero code, such as 4 from the path in PixelCopyImpl for systems below API 26,
        // logs a warning and ends the capture with a null bitmap.
        if (result != 0) {
            logging.AppLog appLog = logging.AppLog.INSTANCE;
            String message = "Window copy failed (" + result + "); using opaque cover";
            appLog.getClass();
            logging.AppLog.warn("WindowSnapshotCapture", message, null);
            WindowSnapshotCapture.finishCapture(booleanRef, this.capturer, this.timeout, this.onResult, (Bitmap) null);
        } else {
            // On code 0, the surfaces are layered next, using the same iterator, done flag and
            // timeout.
            WindowCaptureTask.drawNext(this.bitmap, this.canvas, this.paint, this.capturer, this.surfaces, this.onResult, booleanRef, this.timeout, this.pixels);
        }
        return Unit.INSTANCE;
    }
}
