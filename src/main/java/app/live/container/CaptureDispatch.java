/*
 * A deferred capture step. When invoked, it runs the pre-capture hook and wraps the chosen target
 * in a callback bound to the same snapshotter. It then hands that callback, the mode and the
 * completion hook to the snapshotter's scheduleCapture.
 */
package app.live.container;

import android.view.View;
import android.webkit.WebView;

import com.zb.live.web.LiveWebView;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * 先执行 beforeCapture，再选择截图目标：有 view 且 WebView 不可见时截取该 view，否则截取 WebView。
 */
public final class CaptureDispatch extends Lambda implements Function0 {
    public final Function0<Unit> beforeCapture;
    public final View view;
    public final WebView webView;
    public final WebViewSnapshotter owner;
    public final int mode;
    public final Function0<Unit> onDone;

    public CaptureDispatch(Function0<Unit> preCaptureCallback, View view, LiveWebView liveWebView, WebViewSnapshotter webViewSnapshotter, int mode, Function0<Unit> postCaptureCallback) {
        super(0);
        this.beforeCapture = preCaptureCallback;
        this.view = view;
        this.webView = liveWebView;
        this.owner = webViewSnapshotter;
        this.mode = mode;
        this.onDone = postCaptureCallback;
    }

    @Override
    public final Object invoke() {
        // The hook runs before isShown is read, so any visibility change it makes decides the
        // target.
        this.beforeCapture.invoke();
        Function0<Unit> function0 = this.onDone;
        int mode = this.mode;
        WebViewSnapshotter webViewSnapshotter = this.owner;
        WebView webView = this.webView;
        View view = this.view;
        // Example: if a view is set and the WebView is hidden, the view is picked; if the view is
        // null or the WebView is shown, the WebView is picked whatever the view.
        if (view == null || webView.isShown()) {
            webViewSnapshotter.scheduleCapture(mode, new WebViewCaptureCallback(webViewSnapshotter, webView), function0);
        } else {
            webViewSnapshotter.scheduleCapture(mode, new ViewCaptureCallback(webViewSnapshotter, view), function0);
        }
        return Unit.INSTANCE;
    }
}
