/*
 * Starts a window capture and returns a TimeoutCanceller as its cancel handle. A 500 ms timeout is
 * posted first. A decor view with no size then finishes at once with no bitmap, and any other view
 * runs WindowCaptureTask under captureSafely. All the steps share one done flag and one timeout
 * reference.
 */
package app.live.container;

import kotlin.jvm.internal.Intrinsics;

import android.view.View;
import android.view.Window;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Ref.BooleanRef;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref.ObjectRef;

public final class CaptureStarter extends Lambda implements Function2 {
    public static final CaptureStarter INSTANCE = new CaptureStarter(2);

    public CaptureStarter(int arity) {
        super(arity);
    }

    @Override
    public final Object invoke(Object windowArg, Object doneArg) {
        Window window = (Window) windowArg;
        Function1 done = (Function1) doneArg;
        Intrinsics.checkNotNullParameter(window, "window");
        Intrinsics.checkNotNullParameter(done, "done");
        WindowSnapshotCapture windowSnapshotCapture = new WindowSnapshotCapture();
        View decorView = window.getDecorView();
        Intrinsics.checkNotNullExpressionValue(decorView, "getDecorView(...)");
        BooleanRef finished = new BooleanRef();
        ObjectRef timeoutRef = new ObjectRef();
        ObjectRef pendingTimeout = timeoutRef;
        DeferredCall deferredCall = new DeferredCall(finished, windowSnapshotCapture, timeoutRef, done, 1);
        // The timeout is stored before it is posted and before the canceller is built, so
        // TimeoutCanceller never reaches its uninitialized-timeout branch for this capture.
        pendingTimeout.element = deferredCall;
        windowSnapshotCapture.handler.postDelayed(deferredCall, 500L);
        TimeoutCanceller timeoutCanceller = new TimeoutCanceller(finished, windowSnapshotCapture, pendingTimeout);
        // Either dimension at zero or below leaves nothing to draw, so the capture ends with a
        // null bitmap.
        if (decorView.getWidth() <= 0 || decorView.getHeight() <= 0) {
            WindowSnapshotCapture.finishCapture(finished, windowSnapshotCapture, pendingTimeout, done, null);
        } else {
            WindowSnapshotCapture.captureSafely(finished, windowSnapshotCapture, pendingTimeout, done, new WindowCaptureTask(windowSnapshotCapture, decorView, window, finished, pendingTimeout, done));
        }
        // The caller keeps this to cancel the capture and drop the pending timeout early.
        return timeoutCanceller;
    }
}
