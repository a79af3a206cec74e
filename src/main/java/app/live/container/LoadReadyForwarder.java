/*
 * Forwards a ready callback to the owner's afterWindowFrame function, with the owner's container
 * as the view to wait on.
 */
package app.live.container;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * 等容器完成下一帧后再交出 ready 回调。
 */
public final class LoadReadyForwarder extends Lambda implements Function1 {
    public final WebViewSnapshotter owner;

    public LoadReadyForwarder(WebViewSnapshotter webViewSnapshotter) {
        super(1);
        this.owner = webViewSnapshotter;
    }

    @Override
    public final Object invoke(Object obj) {
        Function0 ready = (Function0) obj;
        Intrinsics.checkNotNullParameter(ready, "ready");
        WebViewSnapshotter webViewSnapshotter = this.owner;
        // ready is not invoked here; it is handed over unchanged.
        webViewSnapshotter.afterWindowFrame.invoke(webViewSnapshotter.container, ready);
        return Unit.INSTANCE;
    }
}
