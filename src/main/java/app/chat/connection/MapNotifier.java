package app.chat.connection;

import java.util.LinkedHashMap;
import java.util.Map;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Delivers captured room values to listeners. Listeners are skipped once the room changes.
 */
public final class MapNotifier extends Lambda implements Function1 {
   public final ImManager manager;
   public final String roomId;
   public final Map<String, Object> values;

   public MapNotifier(ImManager manager, String roomId, LinkedHashMap values) {
      super(1);
      this.manager = manager;
      this.roomId = roomId;
      this.values = values;
   }

   @Override
   public final Object invoke(Object value) {
      Function1 listener = (Function1)value;
      // Only deliver when the update still belongs to the current room
      if(Intrinsics.areEqual(this.manager.roomStateMachine.snapshot.userId, this.roomId)) {
         // The same map instance is passed to every listener.
         listener.invoke(this.values);
      }

      return Unit.INSTANCE;
   }
}
