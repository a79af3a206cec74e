/*
 * Pre-draw listener that reruns a ViewBindTask before every draw and always returns true so the
 * draw goes ahead; it keeps firing until something removes it.
 */
package app.rtc;

import android.view.ViewTreeObserver;

public final class PreDrawBinder implements ViewTreeObserver.OnPreDrawListener {

    public final Runnable tryBind;

    public PreDrawBinder(ViewBindTask tryBind) {
        this.tryBind = tryBind;
    }

    @Override
    public final boolean onPreDraw() {
        Runnable runnable = this.tryBind;
        runnable.run();
        return true;
    }
}
