package app.rtc;

import android.view.TextureView;
import android.view.ViewTreeObserver;

/**
 * One-shot layout watcher that runs its task once the texture has a non-zero size.
 */
public final class OnLayoutReadyListener implements ViewTreeObserver.OnGlobalLayoutListener {

    public final TextureView view;
    public final Runnable action;

    public OnLayoutReadyListener(TextureView view, ViewBindTask action) {
        this.view = view;
        this.action = action;
    }

    @Override
    public final void onGlobalLayout() {
        // The listener fires once both dimensions are positive. It removes itself before running,
        // so a layout triggered by the action cannot run it twice.
        if (view.getWidth() > 0 && view.getHeight() > 0) {
            view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            action.run();
        }
    }
}
