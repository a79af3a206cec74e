package app.bridge;

import org.json.JSONObject;

/**
 * Maps the (path, error) result onto the bridge callback.
 */
public final class ChatSendCallback extends o4.k_2 implements n4.p_2 {

    public final n4.q_2<Integer, String, JSONObject, a4.k_2> callback;

    public final BridgeDispatcher dispatcher;

    public ChatSendCallback(BridgeCallback bridgeCallback, BridgeDispatcher bridgeDispatcher) {
        super(2);
        this.callback = bridgeCallback;
        this.dispatcher = bridgeDispatcher;
    }

    @Override
    public final Object c(Object pathArg, Object errorArg) {
        try {
            String path = (String) pathArg;
            String error = (String) errorArg;
            // Only the exact error "permission_denied" gives 40001. Other errors not caught by d0
            // give 500 with the error as message.
            boolean denied = o4.j_2.a(error, "permission_denied");
            n4.q_2<Integer, String, JSONObject, a4.k_2> resultCallback = this.callback;
            if (denied) {
                resultCallback.a(40001, "permission denied", null);
            } else if (error == null || u4.l_2.d0(error)) {
                boolean hasPath = false;
                if (path != null && !u4.l_2.d0(path)) {
                    hasPath = true;
                }
                // With a path, the callback is answered later by ImagePreviewContinuation. Without
                // one it gets success with empty strings right away.
                if (hasPath) {
                    this.dispatcher.runtime.getClass();
                    // Build the preview on the IO dispatcher
                    a.a_2.F(SdkRuntime.mainScope, w4.o0_2.b, new ImagePreviewContinuation(path, resultCallback, null), 2);
                } else {
                    resultCallback.a(0, "success", new JSONObject().put("path", "").put("url", "").put("preview", ""));
                }
            } else {
                resultCallback.a(500, error, null);
            }
            return a4.k_2.a;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions such as JSONException without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
