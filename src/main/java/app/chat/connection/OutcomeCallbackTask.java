/*
 * A Runnable that, when run, delivers a ReplacementLogoutOutcome to a one-argument callback. Every
 * kind, 0, 1 or any other value, calls the callback once with the same outcome.
 */
package app.chat.connection;

import kotlin.jvm.functions.Function1;

public final class OutcomeCallbackTask implements Runnable {
   /**
    * Selects the switch branch in run; it is passed as the last constructor argument.
    */
   public final int kind;
   public final Function1 callback;
   public final ReplacementLogoutOutcome outcome;

   public OutcomeCallbackTask(Function1 callback, ReplacementLogoutOutcome outcome, int kind) {
      this.kind = kind;
      this.callback = callback;
      this.outcome = outcome;
   }

   @Override
   public final void run() {
      int kind = this.kind;
      ReplacementLogoutOutcome outcome = this.outcome;
      Function1 callback = this.callback;
      switch(kind) {
      case 0:
         callback.invoke(outcome);
         return;
      case 1:
         callback.invoke(outcome);
         return;
      default:
         callback.invoke(outcome);
         return;
      }
   }
}
