package app.bridge;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;
import org.json.JSONObject;

/** Reply to one bridge command: (code, message, data). */
public interface BridgeCallback extends Function3<Integer, String, JSONObject, Unit> {
    default void onResult(int code, String message, JSONObject data) {
        invoke(code, message, data);
    }
}
