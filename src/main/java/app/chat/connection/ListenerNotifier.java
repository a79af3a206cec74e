/*
 * Applied to each listener in turn, it casts the argument to a one-argument function and calls it
 * with the ImState captured at construction.
 */
package app.chat.connection;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class ListenerNotifier extends Lambda implements Function1 {
   public final ImManager.ImState state;

   public ListenerNotifier(ImManager.ImState state) {
      super(1);
      this.state = state;
   }

   @Override
   public final Object invoke(Object value) {
      Function1 listener = (Function1)value;
      listener.invoke(this.state);
      return Unit.INSTANCE;
   }
}
