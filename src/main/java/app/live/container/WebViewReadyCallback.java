/*
 * The same handover as the other WebView callbacks: a ready callback arrives as the single
 * argument and is forwarded, with the stored WebView, to the owner's afterWebFrame.
 */
package app.live.container;

import android.webkit.WebView;

import com.zb.live.web.LiveWebView;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * 等 WebView 完成下一帧后再交出 ready 回调。
 */
public final class WebViewReadyCallback extends Lambda implements Function1 {
    public final WebViewSnapshotter owner;
    public final WebView webView;

    public WebViewReadyCallback(WebViewSnapshotter webViewSnapshotter, LiveWebView webView) {
        super(1);
        this.owner = webViewSnapshotter;
        this.webView = webView;
    }

    @Override
    public final Object invoke(Object obj) {
        Function0 ready = (Function0) obj;
        // A null ready fails the Kotlin null check and throws before anything is forwarded.
        Intrinsics.checkNotNullParameter(ready, "ready");
        WebViewSnapshotter webViewSnapshotter = this.owner;
        webViewSnapshotter.afterWebFrame.invoke(this.webView, ready);
        return Unit.INSTANCE;
    }
}
