package app.sidesheet;

import android.view.View;

/**
 * Stands in for Material's package-private com.google.android.material.sidesheet.SheetCallback.
 */
public interface SheetCallback {
    void onStateChanged(View sheet, int newState);

    void onSlide(View sheet, float slideOffset);
}
