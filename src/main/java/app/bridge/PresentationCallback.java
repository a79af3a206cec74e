/*
 * Maps a boolean presentation outcome to a bridge result. True gives code 0 with "success", false
 * gives -1 with "presentation_failed", and both cases send {"accepted": value} as the payload.
 */
package app.bridge;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;
import org.json.JSONObject;

public final class PresentationCallback extends kotlin.jvm.internal.Lambda implements Function1 {
    public final Function3<Integer, String, JSONObject, Unit> $onResult;

    public PresentationCallback(BridgeCallback bridgeCallback) {
        super(1);
        $onResult = bridgeCallback;
    }

    @Override
    public final Object invoke(Object o) {
        try {
            // A null argument fails the unboxing, and the resulting exception passes through the
            // catch unchanged.
            boolean accepted = (Boolean) o;
            $onResult.invoke(Integer.valueOf(accepted ? 0 : -1), accepted ? "success" : "presentation_failed", new JSONObject().put("accepted", accepted));
            return Unit.INSTANCE;
        } catch (Throwable error) {
            throw rethrow(error);
        }
    }

    // Rethrows checked exceptions (JSONException) without declaring them.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
