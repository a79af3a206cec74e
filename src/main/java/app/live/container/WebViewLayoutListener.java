package app.live.container;

import android.view.View;
import android.webkit.WebView;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * One-shot layout listener. It removes itself on the first layout, so later layouts start no extra
 * captures, then waits for the WebView visual state.
 */
public final class WebViewLayoutListener implements View.OnLayoutChangeListener {
    public final Function0<Unit> $callback;
    public final WebView $webView;

    public WebViewLayoutListener(WebView webView, Function0<Unit> function0) {
        this.$webView = webView;
        this.$callback = function0;
    }

    @Override // android.view.View.OnLayoutChangeListener
    public final void onLayoutChange(View view, int i, int i2, int i3, int i4, int i5, int i6, int i7, int i8) {
        view.removeOnLayoutChangeListener(this);
        this.$webView.postVisualStateCallback(0L, new WebViewVisualStateCallback(this.$webView, this.$callback));
    }
}
