/*
 * A one-argument function that casts its argument to a no-argument Function0, runs it and returns
 * Unit; it holds no state, so the shared INSTANCE serves all callers.
 */
package app.chat.connection;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class ActionRunner extends Lambda implements Function1 {
   public static final ActionRunner INSTANCE = new ActionRunner(1);

   @Override
   public final Object invoke(Object value) {
      Function0 action = (Function0)value;
      action.invoke();
      return Unit.INSTANCE;
   }

   public ActionRunner(int arity) {
      super(arity);
   }
}
