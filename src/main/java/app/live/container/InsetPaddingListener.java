/*
 * Window-insets listener that re-pads its view on every inset pass. Each side gets the base
 * padding given at construction plus the matching left, top or right inset.
 */
package app.live.container;

import kotlin.jvm.internal.Intrinsics;

import android.view.View;

import com.zb.live.sdk.PayH5Activity;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

public final class InsetPaddingListener implements OnApplyWindowInsetsListener {
    /**
     * These base values are kept apart from the view's live padding, so repeated inset passes add
     * to the same base instead of stacking on earlier results.
     */
    public final int paddingLeft;
    public final int paddingTop;
    public final int paddingRight;
    public final int paddingBottom;

    public InsetPaddingListener(int paddingLeft, int paddingTop, int paddingRight, int paddingBottom) {
        this.paddingLeft = paddingLeft;
        this.paddingTop = paddingTop;
        this.paddingRight = paddingRight;
        this.paddingBottom = paddingBottom;
    }

    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsetsCompat) {
        int state = PayH5Activity.companionMarker;
        Intrinsics.checkNotNullParameter(view, "view");
        Insets systemBarsAndCutout = windowInsetsCompat.getInsets(135);
        Intrinsics.checkNotNullExpressionValue(systemBarsAndCutout, "getInsets(...)");
        // The bottom edge keeps only its base padding; no inset is added there.
        view.setPadding(this.paddingLeft + systemBarsAndCutout.left, this.paddingTop + systemBarsAndCutout.top, this.paddingRight + systemBarsAndCutout.right, this.paddingBottom);
        return windowInsetsCompat;
    }
}
