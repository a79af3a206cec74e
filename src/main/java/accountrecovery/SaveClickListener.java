/*
 * Positive-button handler for the save dialog. It captures the typed text and disables both
 * buttons and cancellation, so the dialog can't be closed or submitted twice. It then launches
 * SaveRecoveryCoroutine on the activity's lifecycle scope with the dialog, callback, input,
 * activity and text.
 */
package accountrecovery;

import android.view.View;
import android.widget.EditText;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class SaveClickListener implements View.OnClickListener {

    public final EditText input;

    public final androidx.appcompat.app.AlertDialog dialog;

    public final androidx.appcompat.app.AppCompatActivity activity;

    public final Function0<Unit> onSaved;

    public SaveClickListener(EditText input, androidx.appcompat.app.AlertDialog dialog, androidx.appcompat.app.AppCompatActivity activity, Function0<Unit> onSaved) {
        this.input = input;
        this.dialog = dialog;
        this.activity = activity;
        this.onSaved = onSaved;
    }

    @Override
    public final void onClick(View view) {
        Intrinsics.checkNotNullParameter(input, "$input");
        Intrinsics.checkNotNullParameter(dialog, "$dialog");
        Intrinsics.checkNotNullParameter(activity, "$activity");
        Intrinsics.checkNotNullParameter(onSaved, "$onSaved");
        // The text is read before the coroutine starts, so edits made to the field later do not
        // change what is saved.
        String text = input.getText().toString();
        // -1 and -2 are the positive and negative buttons; both stay disabled until other code
        // enables them again.
        dialog.getButton(-1).setEnabled(false);
        dialog.getButton(-2).setEnabled(false);
        dialog.setCancelable(false);
        // Launching on the lifecycle scope ties the job to the activity, so it is cancelled when
        // the activity is destroyed.
        kotlinx.coroutines.BuildersKt.launch(androidx.lifecycle.LifecycleOwnerKt.getLifecycleScope(activity), kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, (scope, continuation) -> SaveRecoveryCoroutineKt.SaveRecoveryCoroutine(dialog, onSaved, input, activity, text, continuation));
    }
}
