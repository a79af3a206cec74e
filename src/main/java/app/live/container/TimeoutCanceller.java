/*
 * Cancels a capture started by CaptureStarter. It sets the shared done flag so that later chain
 * steps stop, then removes the posted timeout runnable from the capture's handler.
 */
package app.live.container;

import kotlin.jvm.internal.Intrinsics;

import kotlin.Unit;

import android.os.Handler;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref.BooleanRef;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref.ObjectRef;

public final class TimeoutCanceller extends Lambda implements Function0 {
    public final BooleanRef $done;
    public final WindowSnapshotCapture $handler;
    public final ObjectRef<Runnable> $timeout;

    public TimeoutCanceller(BooleanRef booleanRef, WindowSnapshotCapture windowSnapshotCapture, ObjectRef<Runnable> objectRef) {
        super(0);
        this.$done = booleanRef;
        this.$handler = windowSnapshotCapture;
        this.$timeout = objectRef;
    }

    @Override // Function0
    public final Object invoke() {
        // The flag is set first, so callbacks already in flight, such as CaptureStepCallback and
        // drawNext, see the capture as finished.
        this.$done.element = true;
        Handler handler = this.$handler.handler;
        ObjectRef<Runnable> objectRef = this.$timeout;
        Runnable element = objectRef.element;
        // A missing timeout throws here; CaptureStarter sets it before it creates this object.
        if (element == null) {
            Intrinsics.throwUninitializedPropertyAccessException("timeout");
            throw null;
        }
        handler.removeCallbacks(element);
        return Unit.INSTANCE;
    }
}
