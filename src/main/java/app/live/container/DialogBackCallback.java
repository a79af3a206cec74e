/*
 * A back-press callback that asks a check function whether the press was handled. If it was not,
 * the press is passed on past this callback to the dispatcher's other handlers or its fallback.
 */
package app.live.container;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.OnBackPressedDispatcher;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

/**
 * 返回键处理：enabledCheck 返回 true 表示已处理；否则暂时停用自身，把返回事件交给分发器中的下一个处理者，之后重新启用。
 */
public final class DialogBackCallback extends OnBackPressedCallback {
    public final OnBackPressedDispatcher dispatcher;
    public final Function0<Boolean> enabledCheck;

    public DialogBackCallback(OnBackPressedDispatcher dispatcher, Function0<Boolean> function0) {
        super(true);
        Intrinsics.checkNotNullParameter(dispatcher, "dispatcher");
        this.dispatcher = dispatcher;
        this.enabledCheck = function0;
    }

    @Override
    public final void handleOnBackPressed() {
        if (this.enabledCheck.invoke().booleanValue()) {
            return;
        }
        // Disabling first keeps the nested dispatch from picking this callback again and
        // recursing; the finally block re-enables it even if that dispatch throws.
        setEnabled(false);
        try {
            this.dispatcher.onBackPressed();
        } finally {
            setEnabled(true);
        }
    }
}
