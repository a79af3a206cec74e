/*
 * Adapts a two-argument result, a file path and an error string, to a callback that takes a code,
 * a message and JSON data. A permission_denied error gives 40001, any other non-blank error gives
 * 500 with the error as message, and no error with a blank path gives success with empty fields. A
 * non-blank path with no error goes to an ImagePreviewContinuation launched on the IO dispatcher,
 * which calls the same callback later.
 */
package app.bridge;

import org.json.JSONObject;
import kotlin.Unit;

public final class ChatSendCallback extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function2 {

    public final kotlin.jvm.functions.Function3<Integer, String, JSONObject, Unit> callback;

    public final BridgeDispatcher dispatcher;

    public ChatSendCallback(BridgeCallback bridgeCallback, BridgeDispatcher bridgeDispatcher) {
        super(2);
        this.callback = bridgeCallback;
        this.dispatcher = bridgeDispatcher;
    }

    @Override
    public final Object invoke(Object pathArg, Object errorArg) {
        try {
            String path = (String) pathArg;
            String error = (String) errorArg;
            // Checked first, so permission_denied never reaches the generic 500 branch.
            boolean denied = kotlin.jvm.internal.Intrinsics.areEqual(error, "permission_denied");
            kotlin.jvm.functions.Function3<Integer, String, JSONObject, Unit> resultCallback = this.callback;
            if (denied) {
                resultCallback.invoke(40001, "permission denied", null);
            } else if (error == null || kotlin.text.StringsKt.isBlank(error)) {
                boolean hasPath = false;
                if (path != null && !kotlin.text.StringsKt.isBlank(path)) {
                    hasPath = true;
                }
                if (hasPath) {
                    this.dispatcher.runtime.getClass();
                    // Build the preview on the IO dispatcher
                    kotlinx.coroutines.BuildersKt.launch(SdkRuntime.INSTANCE.getSdkScope(), kotlinx.coroutines.Dispatchers.getIO(), kotlinx.coroutines.CoroutineStart.DEFAULT, new ImagePreviewContinuation(path, resultCallback, null));
                } else {
                    // Success with empty path, url and preview keeps the same JSON shape that the
                    // preview path produces.
                    resultCallback.invoke(0, "success", new JSONObject().put("path", "").put("url", "").put("preview", ""));
                }
            } else {
                resultCallback.invoke(500, error, null);
            }
            return Unit.INSTANCE;
        } catch (Throwable thrown) {
            // Exceptions from the callback or the JSON building propagate unchanged, checked ones
            // included.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions such as JSONException without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
