/*
 * A dialog whose back presses go to a callback that always reports them handled and runs the close
 * callback supplied by the caller.
 */
package app.live.container;

import android.content.Context;

import androidx.activity.ComponentDialog;
import androidx.activity.OnBackPressedDispatcher;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import com.tallario.yese.R;

/**
 * 不可取消的二级页对话框；仅在 onStart 与 onStop 之间启用返回键处理。
 */
public final class SecondaryDialog extends ComponentDialog {
    public final DialogBackCallback backCallback;

    public SecondaryDialog(Context context, Function0<Unit> dialogCloseCallback) {
        super(context, R.style.Theme_LiveSdk_SecondaryDialog);
        // ShowDialogAction always returns true, so DialogBackCallback never passes the press on
        // here; each back press while the callback is enabled just runs dialogCloseCallback.
        this.backCallback = new DialogBackCallback(getOnBackPressedDispatcher(), new ShowDialogAction(dialogCloseCallback));
        this.backCallback.setEnabled(false);
        // While the callback is disabled, back falls through to the dialog's default handling, and
        // this setting keeps that from cancelling the dialog.
        setCancelable(false);
        OnBackPressedDispatcher dispatcher = getOnBackPressedDispatcher();
        dispatcher.getClass();
        dispatcher.addCallback(this.backCallback);
    }

    @Override
    public final void onStart() {
        super.onStart();
        this.backCallback.setEnabled(true);
    }

    @Override
    public final void onStop() {
        this.backCallback.setEnabled(false);
        super.onStop();
    }
}
