package app.chat.connection;

import java.util.LinkedHashMap;
import java.util.Map;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Delivers captured values to listeners. Listeners are skipped once the account changes.
 */
public final class MapNotifier extends Lambda implements Function1 {
   public final ImManager manager;
   public final String userId;
   public final Map<String, Object> values;

   public MapNotifier(ImManager manager, String userId, LinkedHashMap values) {
      super(1);
      this.manager = manager;
      this.userId = userId;
      this.values = values;
   }

   @Override
   public final Object invoke(Object value) {
      Function1 listener = (Function1)value;
      // Only deliver when the update still belongs to the current account
      if(Intrinsics.areEqual(this.manager.roomStateMachine.snapshot.userId, this.userId)) {
         // The same map instance is passed to every listener.
         listener.invoke(this.values);
      }

      return Unit.INSTANCE;
   }
}
