/*
 * Runs on the main thread for pay_openH5: opens the pay page through the runtime's system bridge,
 * then answers the callback with code 0, or with 500 and a user-facing message if opening threw.
 */
package ui;

import app.bridge.BridgeCallback;
import app.bridge.BridgeDispatcher;

/** Opens the pay H5 page on the main thread and answers the bridge (pay_openH5). */
public final class MainThreadTask implements Runnable {
    public final BridgeDispatcher dispatcher;
    public final String url;
    public final BridgeCallback callback;

    public MainThreadTask(BridgeDispatcher dispatcher, String url, BridgeCallback callback) {
        this.dispatcher = dispatcher;
        this.url = url;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            dispatcher.runtime.getSystem().openPay(url);
            callback.onResult(0, "success", null);
        } catch (Exception e) {
            callback.onResult(500, "支付页面打开失败", null);
        }
    }
}
