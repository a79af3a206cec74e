package app.live.container;

import kotlin.jvm.internal.Intrinsics;

import kotlin.Unit;

import android.webkit.WebView;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.FunctionReferenceImpl;

/**
 * Defers the capture callback until the WebView has laid out and rendered its current content.
 */
public final class WebViewCaptureAction extends FunctionReferenceImpl implements Function2 {
    @Override
    public final Object invoke(Object obj, Object obj2) {
        WebView p0 = (WebView) obj;
        Function0 p1 = (Function0) obj2;
        Intrinsics.checkNotNullParameter(p0, "p0");
        Intrinsics.checkNotNullParameter(p1, "p1");
        // wait for a pending layout before asking for the visual state
        if (p0.isLaidOut() && !p0.isLayoutRequested()) {
            p0.postVisualStateCallback(0L, new WebViewVisualStateCallback(p0, p1));
        } else {
            // This listener removes itself after the first layout and only then posts the visual
            // state callback.
            p0.addOnLayoutChangeListener(new WebViewLayoutListener(p0, p1));
        }
        return Unit.INSTANCE;
    }

    public WebViewCaptureAction(int i, Object obj, Class cls, String str, String str2, int i2) {
        super(i, obj, cls, str, str2, i2);
    }
}
