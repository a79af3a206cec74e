/*
 * Reports a successful play result: code 0, "success", and a JSON object with the received
 * "played" flag and the count captured at construction, for example {"played":true,"count":3}.
 */
package app.bridge;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;
import org.json.JSONObject;

public final class PlayedCallback extends kotlin.jvm.internal.Lambda implements Function1 {
    public final int $count;
    public final Function3<Integer, String, JSONObject, Unit> $onResult;

    public PlayedCallback(BridgeCallback bridgeCallback, int count) {
        super(1);
        $onResult = bridgeCallback;
        $count = count;
    }

    @Override
    public final Object invoke(Object played) {
        try {
            $onResult.invoke(0, "success", new JSONObject().put("played", ((Boolean) played).booleanValue()).put("count", $count));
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
