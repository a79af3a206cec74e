/*
 * On dismissal, clears DialogTracker's shared weak reference, but only when it still points to the
 * dismissed dialog, so a newer tracked dialog is left in place.
 */
package accountrecovery;

import android.content.DialogInterface;

import java.lang.ref.Reference;

import kotlin.jvm.internal.Intrinsics;

public final class DismissDialogListener implements DialogInterface.OnDismissListener {
    public final androidx.appcompat.app.AlertDialog dialog;

    public DismissDialogListener(androidx.appcompat.app.AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        Intrinsics.checkNotNullParameter(dialog, "$dialog");
        Reference<androidx.appcompat.app.AlertDialog> dialogRef = DialogTracker.dialogRef;
        // The reference may be unset or already cleared by garbage collection; both cases yield
        // null here, and null never equals the dismissed dialog.
        androidx.appcompat.app.AlertDialog trackedDialog = dialogRef != null ? dialogRef.get() : null;
        // Forget the tracked dialog only when it is the one being dismissed
        if (trackedDialog == dialog) {
            DialogTracker.dialogRef = null;
        }
    }
}
