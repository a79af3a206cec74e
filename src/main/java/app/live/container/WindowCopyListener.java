/*
 * Receives PixelCopy's completion for the whole window and passes the result code to
 * WindowCopyResultHandler, which decides whether the surface pass starts.
 */
package app.live.container;

import android.view.PixelCopy;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class WindowCopyListener implements PixelCopy.OnPixelCopyFinishedListener {
    public final Function1 done;

    public WindowCopyListener(WindowCopyResultHandler windowCopyResultHandler) {
        this.done = windowCopyResultHandler;
    }

    @Override
    public final void onPixelCopyFinished(int result) {
        Function1 done = this.done;
        Intrinsics.checkNotNullParameter(done, "$done");
        // The code is boxed here and unboxed by WindowCopyResultHandler.
        done.invoke(result);
    }
}
