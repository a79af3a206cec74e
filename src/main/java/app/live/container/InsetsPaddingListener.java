/*
 * Adds window insets to fixed base padding on a view's left, top and right sides. It returns the
 * insets unchanged, so child views still receive them.
 */
package app.live.container;

import android.view.View;

import com.zb.live.sdk.CustomerServiceActivity;

import kotlin.jvm.internal.Intrinsics;

public final class InsetsPaddingListener implements androidx.core.view.OnApplyWindowInsetsListener {
    /**
     * Base values; insets are added to these on each call rather than to the view's current
     * padding, so repeated inset dispatches don't stack.
     */
    public final int paddingBottom;
    public final int paddingLeft;
    public final int paddingRight;
    public final int paddingTop;

    public InsetsPaddingListener(int paddingLeft, int paddingTop, int paddingRight, int paddingBottom) {
        this.paddingLeft = paddingLeft;
        this.paddingTop = paddingTop;
        this.paddingRight = paddingRight;
        this.paddingBottom = paddingBottom;
    }

    @Override
    public final androidx.core.view.WindowInsetsCompat onApplyWindowInsets(View view, androidx.core.view.WindowInsetsCompat windowInsets) {
        CustomerServiceActivity.UrlValidator urlValidator = CustomerServiceActivity.UrlValidator.INSTANCE;
        Intrinsics.checkNotNullParameter(view, "view");
        androidx.core.graphics.Insets insets = windowInsets.getInsets(135);
        Intrinsics.checkNotNullExpressionValue(insets, "getInsets(...)");
        // The bottom padding is left as configured.
        view.setPadding(this.paddingLeft + insets.left, this.paddingTop + insets.top, this.paddingRight + insets.right, this.paddingBottom);
        return windowInsets;
    }
}
