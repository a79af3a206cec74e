/*
 * Hands a ready callback, together with the WebView, to the owner's afterWebFrame. CaptureDispatch
 * builds it when the WebView is the capture target, that is, when no view was given or the WebView
 * is shown.
 */
package app.live.container;

import android.webkit.WebView;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class WebViewCaptureCallback extends Lambda implements Function1 {
    public final WebViewSnapshotter owner;
    public final WebView webView;

    public WebViewCaptureCallback(WebViewSnapshotter webViewSnapshotter, WebView webView) {
        super(1);
        this.owner = webViewSnapshotter;
        this.webView = webView;
    }

    @Override
    public final Object invoke(Object obj) {
        Function0 ready = (Function0) obj;
        Intrinsics.checkNotNullParameter(ready, "ready");
        WebViewSnapshotter webViewSnapshotter = this.owner;
        // afterWebFrame is called here rather than afterWindowFrame, which ViewCaptureCallback
        // uses.
        webViewSnapshotter.afterWebFrame.invoke(this.webView, ready);
        return Unit.INSTANCE;
    }
}
