/*
 * Bridges a scheduled step to the owner's afterWindowFrame function, and always targets the
 * owner's container rather than a particular child view.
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
public final class CaptureReadyForwarder extends Lambda implements Function1 {
    public final WebViewSnapshotter owner;

    public CaptureReadyForwarder(WebViewSnapshotter webViewSnapshotter) {
        super(1);
        this.owner = webViewSnapshotter;
    }

    @Override
    public final Object invoke(Object obj) {
        Function0 ready = (Function0) obj;
        Intrinsics.checkNotNullParameter(ready, "ready");
        WebViewSnapshotter webViewSnapshotter = this.owner;
        // The ready callback is not run here; it is passed on as-is together with the container.
        webViewSnapshotter.afterWindowFrame.invoke(webViewSnapshotter.container, ready);
        return Unit.INSTANCE;
    }
}
