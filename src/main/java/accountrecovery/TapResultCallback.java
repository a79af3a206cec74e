/*
 * Handles the page's answer for one tap. The answer is used only if the detector is still armed,
 * the generation still matches and the activity is alive. A non-true answer resets the sequence; a
 * true one adds the tap to tapState, and the fifth hit inside the window fires onTap.
 */
package accountrecovery;

import android.app.Activity;
import android.webkit.ValueCallback;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class TapResultCallback implements ValueCallback {
    public final TapDetectingCallback tapDetector;
    public final int tapGeneration;
    public final long tapTime;

    public TapResultCallback(TapDetectingCallback tapDetectingCallback, int tapGeneration, long tapTime) {
        this.tapDetector = tapDetectingCallback;
        this.tapGeneration = tapGeneration;
        this.tapTime = tapTime;
    }

    @Override
    public final void onReceiveValue(Object obj) {
        String result = (String) obj;
        TapDetectingCallback tapDetector = this.tapDetector;
        Intrinsics.checkNotNullParameter(tapDetector, "this$0");
        // A changed generation means a reset happened after this tap was sent, so the stale answer
        // is dropped without touching any state.
        if (tapDetector.armed && tapDetector.tapGeneration == this.tapGeneration) {
            Activity activity = tapDetector.activity;
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                if (!Intrinsics.areEqual(result, "true")) {
                    tapDetector.resetTapState();
                    return;
                }
                // Count confirmed taps; five within five seconds fire onTap
                TapState tapState = tapDetector.tapState;
                long time = this.tapTime;
                // A new window starts on the first tap, on a time earlier than the window start,
                // or more than 5000 ms after it. Taps at 0, 1000, 2000, 3000 and 4900 ms fire; a
                // fifth at 5200 ms instead starts over at count 1.
                if (tapState.count == 0 || time < tapState.windowStart || time - tapState.windowStart > 5000) {
                    tapState.count = 0;
                    tapState.windowStart = time;
                }
                int count = tapState.count + 1;
                tapState.count = count;
                if (count >= 5) {
                    tapState.count = 0;
                    tapState.windowStart = 0;
                    // Resetting before onTap runs clears the state and bumps the generation, so
                    // answers for taps already sent can't count toward the next sequence.
                    tapDetector.resetTapState();
                    Function0<Unit> onTap = tapDetector.onTap;
                    onTap.invoke();
                }
            }
        }
    }
}
