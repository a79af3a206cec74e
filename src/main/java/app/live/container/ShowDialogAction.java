/*
 * Adapts a Unit action into a Boolean check for DialogBackCallback: it runs the action and reports
 * true, so the back press counts as handled.
 */
package app.live.container;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ShowDialogAction extends Lambda implements Function0 {
    public final Function0<Unit> action;

    public ShowDialogAction(Function0<Unit> dialogCloseCallback) {
        super(0);
        this.action = dialogCloseCallback;
    }

    @Override
    public final Object invoke() {
        this.action.invoke();
        return Boolean.TRUE;
    }
}
