/*
 * Waits for a view's first draw pass, then runs a callback two animation frames later.
 * WebViewSnapshotter uses it when a frame commit callback isn't used, such as on API levels below
 * 29 or on views that aren't hardware accelerated.
 */
package app.live.container;

import android.view.View;
import android.view.ViewTreeObserver;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class DrawWaitListener implements ViewTreeObserver.OnDrawListener {
    public final Function0<Unit> callback;
    /**
     * Needed because the listener stays registered until the posted runnable removes it, so onDraw
     * can fire again in the meantime.
     */
    public boolean drawn;
    public final ViewTreeObserver observer;
    public final View view;

    public DrawWaitListener(View view, ViewTreeObserver viewTreeObserver, Function0<Unit> callback) {
        this.view = view;
        this.observer = viewTreeObserver;
        this.callback = callback;
    }

    @Override // android.view.ViewTreeObserver.OnDrawListener
    public final void onDraw() {
        if (this.drawn) {
            return;
        }
        this.drawn = true;
        final ViewTreeObserver observer = this.observer;
        final Function0<Unit> callback = this.callback;
        final View view = this.view;
        final DrawWaitListener listener = this;
        // After the first draw, stop listening and wait two animation frames before running the callback.
        view.post(new Runnable() {
            @Override // java.lang.Runnable
            public final void run() {
                // A dead observer throws on listener changes, so removal is skipped once the
                // view's observer has been replaced.
                if (observer.isAlive()) {
                    observer.removeOnDrawListener(listener);
                }
                view.postOnAnimation(new Runnable() {
                    @Override // java.lang.Runnable
                    public final void run() {
                        view.postOnAnimation(new Runnable() {
                            @Override // java.lang.Runnable
                            public final void run() {
                                callback.invoke();
                            }
                        });
                    }
                });
            }
        });
    }
}
