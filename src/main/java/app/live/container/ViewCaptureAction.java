package app.live.container;

import kotlin.jvm.internal.Intrinsics;

import kotlin.Unit;

import android.view.View;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.FunctionReferenceImpl;

/**
 * Function reference that forwards a view and its completion callback to afterFrame on the
 * SnapshotHelper bound at construction.
 */
public final class ViewCaptureAction extends FunctionReferenceImpl implements Function2 {
    @Override
    public final Object invoke(Object obj, Object obj2) {
        View p0 = (View) obj;
        Function0 p1 = (Function0) obj2;
        Intrinsics.checkNotNullParameter(p0, "p0");
        Intrinsics.checkNotNullParameter(p1, "p1");
        WebViewSnapshotter.SnapshotHelper.afterFrame((WebViewSnapshotter.SnapshotHelper) getBoundReceiver(), p0, p1);
        return Unit.INSTANCE;
    }

    public ViewCaptureAction(int i, Object obj, Class cls, String str, String str2, int i2) {
        super(i, obj, cls, str, str2, i2);
    }
}
