/*
 * Accepts a ready callback and passes it, with the WebView given at construction, to the owner's
 * afterWebFrame.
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
public final class WebViewLoadCallback extends Lambda implements Function1 {
    public final WebViewSnapshotter owner;
    public final WebView webView;

    public WebViewLoadCallback(WebViewSnapshotter webViewSnapshotter, LiveWebView webView) {
        super(1);
        this.owner = webViewSnapshotter;
        this.webView = webView;
    }

    @Override
    public final Object invoke(Object obj) {
        Function0 ready = (Function0) obj;
        Intrinsics.checkNotNullParameter(ready, "ready");
        // A LiveWebView is required to build this object, but it is stored and passed on as a
        // plain WebView.
        this.owner.afterWebFrame.invoke(this.webView, ready);
        return Unit.INSTANCE;
    }
}
