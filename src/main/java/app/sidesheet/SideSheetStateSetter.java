/*
 * Accessibility command that moves a side sheet behavior to a fixed target state. It refuses the
 * two transient states. It then runs a task built from the behavior and state, posts that task to
 * the sheet view while a layout pass is pending, or hands the state straight to the behavior when
 * no view is held.
 */
package app.sidesheet;

import k0.e0_2;

import androidx.core.view.ViewCompat;

import android.view.View;
import android.view.ViewParent;

import com.google.android.material.sidesheet.SideSheetBehavior;

import java.lang.ref.Reference;
import java.util.WeakHashMap;


import androidx.core.view.accessibility.AccessibilityViewCommand;

public final class SideSheetStateSetter implements androidx.core.view.accessibility.AccessibilityViewCommand {

    public final SideSheetBehavior sideSheet;

    public final int state;

    public SideSheetStateSetter(SideSheetBehavior sideSheetBehavior, int state) {
        this.sideSheet = sideSheetBehavior;
        this.state = state;
    }

    /**
     * The view argument is not used, and every path that does not throw returns true.
     */
    @Override
    public final boolean a(View view) {
        SideSheetBehavior sideSheetBehavior = this.sideSheet;
        sideSheetBehavior.getClass();
        int targetState = this.state;
        // Dragging (1) and settling (2) are transient states driven by the behavior itself
        if (targetState != 1 && targetState != 2) {
            Reference reference = sideSheetBehavior.p;
            if (reference != null && reference.get() != null) {
                View sheetView = (View) sideSheetBehavior.p.get();
                c0.h_2 settleTask = new c0.h_2(sideSheetBehavior, targetState, 1);
                ViewParent parent = sheetView.getParent();
                // Wait for the pending layout pass while the sheet is attached
                if (parent != null && parent.isLayoutRequested()) {
                    WeakHashMap weakHashMap = e0_2.a;
                    // If this extra check on the view fails, the task runs at once instead of
                    // being posted.
                    if (e0_2.g_2.b(sheetView)) {
                        sheetView.post(settleTask);
                        return true;
                    }
                }
                settleTask.run();
                return true;
            }
            // With no sheet view reference, the state goes to the behavior directly.
            sideSheetBehavior.s(targetState);
            return true;
        }
        throw new IllegalArgumentException(targetState == 1 ? "STATE_DRAGGING should not be set externally." : "STATE_SETTLING should not be set externally.");
    }
}
