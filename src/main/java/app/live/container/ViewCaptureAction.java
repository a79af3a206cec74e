package app.live.container;

import android.view.View;

import a4.Unit;
import n4.Function0;
import n4.p_2;
import o4.Intrinsics;
import o4.i_2;

/**
 * Function reference that forwards a view and its completion callback to captureWhenDrawn on the
 * SnapshotHelper bound at construction.
 */
public final class ViewCaptureAction extends i_2 implements p_2 {
    @Override
    public final Object c(Object obj, Object obj2) {
        View p0 = (View) obj;
        Function0 p1 = (Function0) obj2;
        Intrinsics.checkNotNullParameter(p0, "p0");
        Intrinsics.checkNotNullParameter(p1, "p1");
        WebViewSnapshotter.SnapshotHelper.captureWhenDrawn((WebViewSnapshotter.SnapshotHelper) this.b, p0, p1);
        return Unit.INSTANCE;
    }

    public ViewCaptureAction(int i, Object obj, Class cls, String str, String str2, int i2) {
        super(i, obj, cls, str, str2, i2);
    }
}
