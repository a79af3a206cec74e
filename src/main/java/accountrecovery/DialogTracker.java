/*
 * Static holder for a weak reference to the currently tracked alert dialog.
 */
package accountrecovery;

import java.lang.ref.WeakReference;

public final class DialogTracker {
    public static final DialogTracker instance = new DialogTracker();
    public static WeakReference<androidx.appcompat.app.AlertDialog> dialogRef;
}
