/*
 * Listens for IM state changes. Each ImState is turned into a map by SdkRuntime.stateMap and
 * passed to emitIfCurrent under the event name im_state, together with the binding, generation and
 * manager captured at creation. emitIfCurrent then decides whether the event still belongs to the
 * current session.
 */
package app.bridge;

import app.chat.connection.ImManager;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class ImStateListener extends Lambda implements Function1 {
    public final SdkRuntime.BridgeBinding binding;
    public final long generation;
    public final ImManager manager;

    public ImStateListener(long generation, SdkRuntime.BridgeBinding binding, ImManager manager) {
        super(1);
        this.generation = generation;
        this.binding = binding;
        this.manager = manager;
    }

    @Override
    public Object invoke(Object o) {
        ImManager.ImState state = (ImManager.ImState) o;
        Intrinsics.checkNotNullParameter(state, "state");

        // The generation and manager captured at construction go along with every event, so an
        // event from an older session can be told apart from one from the current session.
        SdkRuntime.INSTANCE.emitIfCurrent(
                binding,
                generation,
                manager,
                "im_state",
                SdkRuntime.INSTANCE.stateMap(state));
        return Unit.INSTANCE;
    }
}
