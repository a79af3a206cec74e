/*
 * Ends a snapshot transition by clearing the owner's animateIn, contentReady and changing flags,
 * then removing and emptying the overlay.
 */
package app.live.container;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class OverlayReset extends Lambda implements Function0 {
    public final WebViewSnapshotter owner;

    public OverlayReset(WebViewSnapshotter webViewSnapshotter) {
        super(0);
        this.owner = webViewSnapshotter;
    }

    @Override
    public final Object invoke() {
        WebViewSnapshotter webViewSnapshotter = this.owner;
        // Resetting these three flags, which OverlayRemover leaves untouched, means a later
        // transition starts with all of them false.
        webViewSnapshotter.animateIn = false;
        webViewSnapshotter.contentReady = false;
        webViewSnapshotter.changing = false;
        webViewSnapshotter.container.removeView(webViewSnapshotter.overlay);
        webViewSnapshotter.overlay.snapshot = null;
        webViewSnapshotter.overlay.invalidate();
        return Unit.INSTANCE;
    }
}
