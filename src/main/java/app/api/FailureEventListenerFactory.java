/*
 * Attaches a per-call listener only to requests tagged with a ChannelManager; the listener marks
 * the tag once response headers start, and passes a later call failure to the handler only if that
 * mark was never set.
 */
package app.api;

import java.io.IOException;

/** Reports connect/call failures of tagged requests to their CallFailureHandler. */
public final class FailureEventListenerFactory implements okhttp3.EventListener.Factory {
    @Override
    public okhttp3.EventListener create(okhttp3.Call call) {
        final ChannelManager ctx = call.request().tag(ChannelManager.class);
        // Untagged requests get the shared no-op listener, so their failures reach no handler.
        if (ctx == null) return okhttp3.EventListener.NONE;
        return new okhttp3.EventListener() {
            @Override
            public void responseHeadersStart(okhttp3.Call c) {
                ctx.state = true;
            }

            @Override
            public void callFailed(okhttp3.Call c, IOException ioe) {
                if (!ctx.state) ctx.failureHandler.invoke(c, ioe);
            }
        };
    }
}
