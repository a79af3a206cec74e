/*
 * Wires the save action once the dialog is visible. On show, it gives the positive button a
 * SaveClickListener holding the same input, dialog, activity and callback, so pressing the button
 * runs the save flow instead of the dialog's default close-on-click.
 */
package accountrecovery;

import android.content.DialogInterface;
import android.widget.EditText;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class DialogShowListener implements DialogInterface.OnShowListener {
    public final androidx.appcompat.app.AlertDialog dialog;
    public final EditText input;

    public final androidx.appcompat.app.AppCompatActivity activity;

    public final Function0<Unit> onSaved;

    public DialogShowListener(EditText input, androidx.appcompat.app.AlertDialog dialog, androidx.appcompat.app.AppCompatActivity activity, Function0<Unit> onSaved) {
        this.dialog = dialog;
        this.input = input;
        this.activity = activity;
        this.onSaved = onSaved;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        Intrinsics.checkNotNullParameter(dialog, "$dialog");
        Intrinsics.checkNotNullParameter(input, "$input");
        Intrinsics.checkNotNullParameter(activity, "$activity");
        Intrinsics.checkNotNullParameter(onSaved, "$onSaved");
        // getButton only returns the button once the dialog has been shown, which is why this runs
        // in onShow; -1 is the positive button.
        dialog.getButton(-1).setOnClickListener(new SaveClickListener(input, dialog, activity, onSaved));
    }
}
