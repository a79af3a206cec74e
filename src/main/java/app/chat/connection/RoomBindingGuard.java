/*
 * Delivers a payload map to a listener through GenerationDispatcher, behind two checks made when
 * the task runs on the executor. First, the dispatcher's generation must not have advanced since
 * posting. Second, the binding returned by bindingSupplier must still hold the same room id and
 * generation that were passed to dispatchIfBound. RoomBinding is the value pair compared in that
 * second check.
 */
package app.chat.connection;

import java.util.Map;

/* 仅当当前房间绑定（roomId 与代数）未变时才分发回调 */
public final class RoomBindingGuard {
  public final kotlin.jvm.functions.Function0<RoomBinding> bindingSupplier;
    public final GenerationDispatcher dispatcher;

    public RoomBindingGuard(
        GenerationDispatcher dispatcher,
        kotlin.jvm.functions.Function0<RoomBinding> bindingSupplier
    ) {
        this.dispatcher = dispatcher;
        this.bindingSupplier = bindingSupplier;
    }

    public final void dispatchIfBound(
        final String roomId,
        final long generation,
        kotlin.jvm.functions.Function1<? super Map<String, ? extends Object>, kotlin.Unit> listener,
        final Map<String, ? extends Object> payload
    ) {
        final class DispatchAction extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
            public DispatchAction() { 
                super(1);
            }

            @Override
            public final Object invoke(Object value) {
                kotlin.jvm.functions.Function1 bound = (kotlin.jvm.functions.Function1)value;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(bound, "bound");
                // The supplier is called at run time, not at posting time, so a binding switched
                // in between turns the call into a no-op.
                RoomBinding binding = RoomBindingGuard.this.bindingSupplier.invoke();
                // areEqual tolerates a null roomId on either side.
                if (kotlin.jvm.internal.Intrinsics.areEqual(binding.roomId, roomId) && binding.generation == generation) {
                    bound.invoke(payload);
                }
                return kotlin.Unit.INSTANCE;
            }
        }

        DispatchAction action = new DispatchAction();
        // The listener travels as the dispatcher's payload, so a null listener posts nothing;
        // DispatchAction receives it back as value.
        dispatcher.post(listener, action);
    }

    public static final class RoomBinding
    {
        public final String roomId;
        public final long generation;

        public RoomBinding(String roomId, long generation) {
			this.roomId = roomId;
			this.generation = generation;
        }

        @Override
        public final boolean equals(Object other) {
            if (this == other) {
                return true;
            } else if (!(other instanceof RoomBinding)) {
                return false;
            } else if (!kotlin.jvm.internal.Intrinsics.areEqual(this.roomId, ((RoomBinding)other).roomId)) {
                return false;
            } else {
                return this.generation == ((RoomBinding)other).generation;
            }
        }

        @Override
        public final int hashCode() {
            // Example: roomId null and generation 5 give 0 * 31 + 5 = 5. This is consistent with
            // equals, which compares roomId and generation.
            return (int)(this.generation ^ this.generation >>> 32) + (this.roomId == null ? 0 : this.roomId.hashCode()) * 31;
        }

        @Override
        public final String toString() {
            return new StringBuilder("RoomBinding(roomId=").append(this.roomId).append(", generation=").append(this.generation).append(')').toString();
        }
    }
}
