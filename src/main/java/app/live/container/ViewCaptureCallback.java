/*
 * Used when a specific view, not the WebView, is the capture target; it passes that view and the
 * ready callback to the owner's afterWindowFrame.
 */
package app.live.container;

import android.view.View;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * 等指定视图完成下一帧后再交出 ready 回调。
 */
public final class ViewCaptureCallback
        extends Lambda
        implements Function1 {
    public final WebViewSnapshotter owner;
    public final View view;

    public ViewCaptureCallback(WebViewSnapshotter webViewSnapshotter, View view) {
        super(1);
        this.owner = webViewSnapshotter;
        this.view = view;
    }

    @Override
    public final Object invoke(Object obj) {
        Function0 ready = (Function0) obj;
        Intrinsics.checkNotNullParameter(ready, "ready");
        WebViewSnapshotter webViewSnapshotter = this.owner;
        // Unlike the forwarders that use the container, this call is keyed to this.view itself.
        webViewSnapshotter.afterWindowFrame.invoke(this.view, ready);
        return Unit.INSTANCE;
    }
}
