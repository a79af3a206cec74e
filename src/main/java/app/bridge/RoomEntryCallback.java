/*
 * Gates room entry on a boolean decision. True runs the stored RoomJoinAction, which sends its own
 * "accepted" result; false reports -1 with "room_entry_cancelled" and no payload.
 */
package app.bridge;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;
import org.json.JSONObject;

public final class RoomEntryCallback extends kotlin.jvm.internal.Lambda implements Function1 {
    public final Function3<Integer, String, JSONObject, Unit> $onResult;
    public final Function0<Unit> $onSuccess;

    public RoomEntryCallback(RoomJoinAction roomJoinAction, BridgeCallback bridgeCallback) {
        super(1);
        $onSuccess = roomJoinAction;
        $onResult = bridgeCallback;
    }

    @Override
    public final Object invoke(Object o) {
        if ((Boolean) o) {
            $onSuccess.invoke();
        } else {
            $onResult.invoke(-1, "room_entry_cancelled", null);
        }
        return Unit.INSTANCE;
    }
}
