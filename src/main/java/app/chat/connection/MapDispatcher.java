/*
 * Calls each listener it is applied to with the captured map of values. The map is stored by
 * reference under an unchecked cast, so later changes to it are visible to listeners.
 */
package app.chat.connection;

import java.util.Map;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class MapDispatcher extends Lambda implements Function1 {
   public final Map<String, Object> values;

   public MapDispatcher(Map<String, ? extends Object> values) {
      super(1);
      this.values = (Map<String, Object>)values;
   }

   @Override
   public final Object invoke(Object value) {
      Function1 listener = (Function1)value;
      listener.invoke(this.values);
      return Unit.INSTANCE;
   }
}
