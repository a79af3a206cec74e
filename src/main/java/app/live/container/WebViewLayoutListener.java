/*
 * One-shot layout listener: after the WebView's next layout it requests a visual-state callback,
 * so capture continues once that layout has been rendered.
 */
package app.live.container;

import android.view.View;
import android.webkit.WebView;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class WebViewLayoutListener implements View.OnLayoutChangeListener {
    public final Function0<Unit> $callback;
    public final WebView $webView;

    public WebViewLayoutListener(WebView webView, Function0<Unit> callback) {
        this.$webView = webView;
        this.$callback = callback;
    }

    @Override // android.view.View.OnLayoutChangeListener
    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // The listener is removed before the request, so each registration produces a single
        // visual-state request.
        view.removeOnLayoutChangeListener(this);
        this.$webView.postVisualStateCallback(0L, new WebViewVisualStateCallback(this.$webView, this.$callback));
    }
}
