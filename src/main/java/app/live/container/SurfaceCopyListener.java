/*
 * Turns PixelCopy's completion for a SurfaceView into a call of the step callback with the integer
 * result code, which is 0 on success.
 */
package app.live.container;

import android.view.PixelCopy;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class SurfaceCopyListener implements PixelCopy.OnPixelCopyFinishedListener {
    public final Function1 done;

    public SurfaceCopyListener(CaptureStepCallback captureStepCallback) {
        this.done = captureStepCallback;
    }

    @Override
    public final void onPixelCopyFinished(int result) {
        Function1 done = this.done;
        Intrinsics.checkNotNullParameter(done, "$done");
        // The int is boxed for the Function1 call.
        done.invoke(result);
    }
}
