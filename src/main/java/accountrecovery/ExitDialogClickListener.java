/*
 * Dialog click handler that ignores which button was pressed and calls initSdk on the MainActivity
 * it was built with.
 */
package accountrecovery;

import android.content.DialogInterface;

import com.tallario.yese.MainActivity;

import kotlin.jvm.internal.Intrinsics;

public final class ExitDialogClickListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;

    public ExitDialogClickListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        Intrinsics.checkNotNullParameter(activity, "this$0");
        activity.initSdk();
    }
}
