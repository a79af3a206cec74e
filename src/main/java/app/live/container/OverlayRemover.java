/*
 * Takes the snapshot overlay off screen: it detaches the overlay from the container and clears its
 * bitmap, and leaves the snapshotter's flags unchanged.
 */
package app.live.container;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class OverlayRemover extends Lambda implements Function0 {
    public final WebViewSnapshotter owner;

    public OverlayRemover(WebViewSnapshotter webViewSnapshotter) {
        super(0);
        this.owner = webViewSnapshotter;
    }

    @Override
    public final Object invoke() {
        WebViewSnapshotter webViewSnapshotter = this.owner;
        webViewSnapshotter.container.removeView(webViewSnapshotter.overlay);
        webViewSnapshotter.overlay.snapshot = null;
        // Invalidating makes the view redraw without the cleared snapshot if it is shown again.
        webViewSnapshotter.overlay.invalidate();
        return Unit.INSTANCE;
    }
}
