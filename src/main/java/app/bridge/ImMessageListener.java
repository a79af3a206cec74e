/*
 * Does the same forwarding as the custom and private listeners, but emits im_message: each data
 * map goes to SdkRuntime.emitIfCurrent with the owner binding, sequence and session fixed at
 * construction.
 */
package app.bridge;

import app.chat.connection.ImManager;
import java.util.Map;
import kotlin.Unit;

public final class ImMessageListener extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {

    public final SdkRuntime.BridgeBinding owner;

    /**
     * Passed unchanged on every call and never updated after the constructor.
     */
    public final long sequence;

    public final ImManager session;

    public ImMessageListener(long sequence, SdkRuntime.BridgeBinding bridgeBinding, ImManager imManager) {
        super(1);
        this.owner = bridgeBinding;
        this.sequence = sequence;
        this.session = imManager;
    }

    @Override
    public final Object invoke(Object obj) {
        Map map = (Map) obj;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(map, "data");
        SdkRuntime sdkRuntime = SdkRuntime.INSTANCE;
        sdkRuntime.emitIfCurrent(this.owner, this.sequence, this.session, "im_message", map);
        return Unit.INSTANCE;
    }
}
