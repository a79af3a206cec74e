/*
 * Two-argument function reference that waits until a WebView has rendered its current content and
 * then hands it to afterFrame through WebViewVisualStateCallback. While layout is still
 * outstanding, the request is deferred to WebViewLayoutListener.
 */
package app.live.container;

import kotlin.jvm.internal.Intrinsics;

import kotlin.Unit;

import android.webkit.WebView;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.FunctionReferenceImpl;

public final class WebViewCaptureAction extends FunctionReferenceImpl implements Function2 {
    @Override
    public final Object invoke(Object webViewArg, Object callbackArg) {
        WebView webView = (WebView) webViewArg;
        Function0 callback = (Function0) callbackArg;
        Intrinsics.checkNotNullParameter(webView, "p0");
        Intrinsics.checkNotNullParameter(callback, "p1");
        // wait for a pending layout before asking for the visual state
        if (webView.isLaidOut() && !webView.isLayoutRequested()) {
            webView.postVisualStateCallback(0L, new WebViewVisualStateCallback(webView, callback));
        } else {
            // That listener removes itself after the first layout and then makes the same
            // visual-state request.
            webView.addOnLayoutChangeListener(new WebViewLayoutListener(webView, callback));
        }
        return Unit.INSTANCE;
    }

    public WebViewCaptureAction(int arity, Object receiver, Class owner, String name, String signature, int flags) {
        super(arity, receiver, owner, name, signature, flags);
    }
}
