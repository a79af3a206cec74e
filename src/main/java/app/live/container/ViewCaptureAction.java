/*
 * Adapts SnapshotHelper.afterFrame to a two-argument Kotlin function so it can be passed around as
 * a value. Null arguments fail the Kotlin non-null checks before anything is forwarded.
 */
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
    public final Object invoke(Object viewArg, Object callbackArg) {
        View view = (View) viewArg;
        Function0 callback = (Function0) callbackArg;
        Intrinsics.checkNotNullParameter(view, "p0");
        Intrinsics.checkNotNullParameter(callback, "p1");
        // The bound receiver is cast to SnapshotHelper, so building this with any other receiver
        // fails here with a ClassCastException.
        WebViewSnapshotter.SnapshotHelper.afterFrame((WebViewSnapshotter.SnapshotHelper) getBoundReceiver(), view, callback);
        return Unit.INSTANCE;
    }

    public ViewCaptureAction(int arity, Object receiver, Class owner, String name, String signature, int flags) {
        super(arity, receiver, owner, name, signature, flags);
    }
}
