/*
 * One-shot layout listener that waits, after its view's next layout, for the following frame and
 * then runs the callback. On API 29 and above with hardware acceleration it uses a frame-commit
 * callback; otherwise it uses a draw listener.
 */
package app.live.container;

import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ViewLayoutListener implements View.OnLayoutChangeListener {
    public final Function0<Unit> $callback;
    public final View $view;

    public ViewLayoutListener(View view, Function0<Unit> callback) {
        this.$view = view;
        this.$callback = callback;
    }

    @Override // android.view.View.OnLayoutChangeListener
    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // The listener removes itself first, so later layouts do not register more waiters.
        view.removeOnLayoutChangeListener(this);
        if (Build.VERSION.SDK_INT < 29 || !this.$view.isHardwareAccelerated()) {
            ViewTreeObserver viewTreeObserver = this.$view.getViewTreeObserver();
            viewTreeObserver.addOnDrawListener(new DrawWaitListener(this.$view, viewTreeObserver, this.$callback));
        } else {
            this.$view.getViewTreeObserver().registerFrameCommitCallback(new FrameCommitListener(this.$view, this.$callback));
        }
        // The redraw makes sure a frame is actually produced for the registered waiter to observe.
        this.$view.invalidate();
    }
}
