package app.bridge;

import app.chat.connection.ImManager;
import java.util.Map;

/**
 * Forwards each data map unchanged as an "im_message" bridge event, tagged with the owner,
 * sequence and session fixed at construction.
 */
public final class ImMessageListener extends o4.k_2 implements n4.l_2 {

    public final SdkRuntime.BridgeBinding owner;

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
        o4.j_2.f(map, "data");
        SdkRuntime sdkRuntime = SdkRuntime.INSTANCE;
        SdkRuntime.emitBridgeEvent(sdkRuntime, this.owner, this.sequence, this.session, "im_message", map);
        return a4.k_2.a;
    }
}
