/*
 * Turns a ReplacementLogoutOutcome into an ImManager.ReplacementShutdownResult and passes it to
 * the wrapped callback. Both constructors take the same three values in the same order: logout
 * code, then success, then stillLoggedIn.
 */
package app.chat.connection;

import app.bridge.ReplacementLogoutCallback;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class OutcomeCallbackAdapter extends Lambda implements Function1 {
   public final Function1<ImManager.ReplacementShutdownResult, Unit> callback;

   public OutcomeCallbackAdapter(ReplacementLogoutCallback callback) {
      super(1);
      this.callback = callback;
   }

   @Override
   public final Object invoke(Object value) {
      // A value of any other type makes this cast throw ClassCastException.
      ReplacementLogoutOutcome outcome = (ReplacementLogoutOutcome)value;
      boolean success = outcome.success;
      boolean stillLoggedIn = outcome.stillLoggedIn;
      int logoutCode = outcome.logoutCode;
      ImManager.ReplacementShutdownResult result = new ImManager.ReplacementShutdownResult(logoutCode, success, stillLoggedIn);
      this.callback.invoke(result);
      return Unit.INSTANCE;
   }
}
