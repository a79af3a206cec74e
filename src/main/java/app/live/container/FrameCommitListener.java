/*
 * Serves as a frame commit callback for WebViewSnapshotter. When run, it does not invoke the
 * stored callback directly but posts it to the view's message queue, so it runs on a later loop
 * pass.
 */
package app.live.container;

import android.view.View;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class FrameCommitListener implements Runnable {
    public final Function0<Unit> callback;
    public final View view;

    public FrameCommitListener(View view, Function0<Unit> callback) {
        this.view = view;
        this.callback = callback;
    }

    @Override // java.lang.Runnable
    public final void run() {
        View view = this.view;
        final Function0<Unit> function0 = this.callback;
        view.post(new Runnable() {
            @Override // java.lang.Runnable
            public final void run() {
                function0.invoke();
            }
        });
    }
}
