/*
 * Turns a boolean room-entry outcome into a bridge result. True reports code 0 with "success",
 * false reports code -1 with "room_entry_cancelled", and neither case sends a JSON payload.
 */
package app.bridge;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;
import org.json.JSONObject;

public final class EntryResultCallback extends kotlin.jvm.internal.Lambda implements Function1 {
    public final Function3<Integer, String, JSONObject, Unit> $onResult;

    public EntryResultCallback(BridgeCallback bridgeCallback) {
        super(1);
        $onResult = bridgeCallback;
    }

    @Override
    public final Object invoke(Object o) {
        // Unboxing means a null or non-Boolean argument throws before $onResult is reached.
        boolean zBooleanValue = (Boolean) o;
        $onResult.invoke(Integer.valueOf(zBooleanValue ? 0 : -1), zBooleanValue ? "success" : "room_entry_cancelled", null);
        return Unit.INSTANCE;
    }
}
