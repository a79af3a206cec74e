package app.live.container;

import android.webkit.WebView;

import kotlin.jvm.functions.Function0;
import kotlin.Unit;

/**
 * When the requested visual state completes, passes the WebView and callback to afterFrame
 * on the shared HELPER. The request id is not used.
 */
public final class WebViewVisualStateCallback extends WebView.VisualStateCallback {
    public final Function0<Unit> $callback;
    public final WebView $webView;

    public WebViewVisualStateCallback(WebView webView, Function0<Unit> function0) {
        this.$webView = webView;
        this.$callback = function0;
    }

    @Override // android.webkit.WebView.VisualStateCallback
    public final void onComplete(long requestId) {
        WebViewSnapshotter.SnapshotHelper.afterFrame(WebViewSnapshotter.HELPER, this.$webView, this.$callback);
    }
}
