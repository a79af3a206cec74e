/*
 * Holds what every window capture shares: a PixelCopier, which defaults to the singleton backed by
 * PixelCopy, and a main-looper Handler. A capture is tracked by a done flag and a timeout
 * Runnable. finishCapture sets the flag, cancels the timeout and delivers a bitmap or null;
 * captureSafely routes thrown failures into it. createSnapshotBitmap sizes the destination bitmap.
 */
package app.live.container;

import android.os.Handler;
import android.os.Looper;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

/**
 * 通过 PixelCopy 截取窗口及其中 SurfaceView 的画面；失败、异常或内存不足时以 null 结束。
 */
public final class WindowSnapshotCapture {
    public static final class PixelCopyImpl implements PixelCopier {
        public static final PixelCopyImpl INSTANCE = new PixelCopyImpl();
        /**
         * Copy listeners run on the main thread through this handler.
         */
        public static final Handler mainHandler = new Handler(Looper.getMainLooper());

        @Override
        public final void copyWindow(android.view.Window window, android.graphics.Bitmap bitmap, WindowCopyResultHandler windowCopyResultHandler) {
            Intrinsics.checkNotNullParameter(window, "window");
            if (android.os.Build.VERSION.SDK_INT < 26) {
                // 系统不支持时按 PixelCopy.ERROR_SOURCE_INVALID 回报
                windowCopyResultHandler.invoke(4);
                return;
            }
            android.view.View decorView = window.getDecorView();
            Intrinsics.checkNotNullExpressionValue(decorView, "getDecorView(...)");
            // The source rect covers the full decor view; PixelCopy scales it into the destination
            // bitmap, which may be smaller after createSnapshotBitmap.
            android.view.PixelCopy.request(window, new android.graphics.Rect(0, 0, decorView.getWidth(), decorView.getHeight()), bitmap, new WindowCopyListener(windowCopyResultHandler), mainHandler);
        }

        @Override
        public final void copySurface(android.view.SurfaceView surfaceView, android.graphics.Bitmap bitmap, CaptureStepCallback captureStepCallback) {
            // PixelCopy for a SurfaceView needs API 24, one level below the window variant; older
            // systems report 4, the same code as above.
            if (android.os.Build.VERSION.SDK_INT < 24) {
                captureStepCallback.invoke(4);
            } else {
                android.view.PixelCopy.request(surfaceView, bitmap, new SurfaceCopyListener(captureStepCallback), mainHandler);
            }
        }
    }

    public final PixelCopier copier;
    /**
     * finishCapture cancels the timeout on this handler, so the timeout must be posted here for
     * the cancel to take effect.
     */
    public final Handler handler;

    public WindowSnapshotCapture() {
        PixelCopyImpl copier = PixelCopyImpl.INSTANCE;
        Handler handler = new Handler(Looper.getMainLooper());
        this.copier = copier;
        this.handler = handler;
    }

    public static final void finishCapture(Ref.BooleanRef booleanRef, WindowSnapshotCapture windowSnapshotCapture, Ref.ObjectRef<Runnable> objectRef, Function1<? super android.graphics.Bitmap, Unit> function1, android.graphics.Bitmap bitmap) {
        // A set flag means an earlier call already finished this capture, so the result callback
        // runs at most once per capture.
        if (booleanRef.element) {
            return;
        }
        // timeout must be assigned before any finish call; otherwise the flag is already set when
        // this call throws, and no result is delivered.
        booleanRef.element = true;
        Handler handler = windowSnapshotCapture.handler;
        Runnable runnable = objectRef.element;
        if (runnable != null) {
            handler.removeCallbacks(runnable);
            function1.invoke(bitmap);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("timeout");
            throw null;
        }
    }

    public static final void captureSafely(Ref.BooleanRef booleanRef, WindowSnapshotCapture windowSnapshotCapture, Ref.ObjectRef<Runnable> objectRef, Function1<? super android.graphics.Bitmap, Unit> function1, Function0<Unit> function0) {
        try {
            function0.invoke();
        } catch (OutOfMemoryError error) {
            // OutOfMemoryError ends the capture with null and no log entry; other Errors and
            // checked exceptions are not caught.
            finishCapture(booleanRef, windowSnapshotCapture, objectRef, function1, (android.graphics.Bitmap) null);
        } catch (RuntimeException e) {
            logging.AppLog appLog = logging.AppLog.INSTANCE;
            String message = "Snapshot unavailable: " + e.getMessage();
            appLog.getClass();
            logging.AppLog.warn("WindowSnapshotCapture", message, null);
            finishCapture(booleanRef, windowSnapshotCapture, objectRef, function1, (android.graphics.Bitmap) null);
        }
    }

    // 超过约 200 万像素时等比缩小，每边至少 1 像素。
    public static final android.graphics.Bitmap createSnapshotBitmap(WindowSnapshotCapture windowSnapshotCapture, int width, int height) {
        windowSnapshotCapture.getClass();
        // Example: 1080x2400 is 2,592,000 pixels, giving a scale of about 0.878 and a 948x2108
        // bitmap, while 720x1280 stays at scale 1. With ARGB_8888 this keeps the bitmap near 8 MB.
        double scale = Math.min(1.0d, Math.sqrt(2000000.0d / (((double) width) * ((double) height))));
        int scaledWidth = (int) (((double) width) * scale);
        int scaledHeight = (int) (((double) height) * scale);
        // A zero side makes the ratio infinite, so min returns 1.0 and the 0 is raised to 1;
        // createBitmap always gets at least 1x1.
        android.graphics.Bitmap createBitmap = android.graphics.Bitmap.createBitmap(
                scaledWidth >= 1 ? scaledWidth : 1,
                scaledHeight >= 1 ? scaledHeight : 1,
                android.graphics.Bitmap.Config.ARGB_8888);
        Intrinsics.checkNotNullExpressionValue(createBitmap, "createBitmap(...)");
        return createBitmap;
    }

    /**
     * Both methods report completion through their callback with an integer result code rather
     * than returning a value.
     */
    public interface PixelCopier {
        void copyWindow(android.view.Window window, android.graphics.Bitmap bitmap, WindowCopyResultHandler windowCopyResultHandler);
        void copySurface(android.view.SurfaceView surfaceView, android.graphics.Bitmap bitmap, CaptureStepCallback captureStepCallback);
    }
}
