/*
 * Builds the Context a view should inflate with when a materialThemeOverlay applies. The overlay
 * is read from the view's attributes or default style and wrapped in a ContextThemeWrapper. Any
 * android:theme or app theme on the view is then reapplied on top, so view-level themes still beat
 * the overlay.
 */
package app.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.tallario.yese.R;

import androidx.appcompat.view.ContextThemeWrapper;

public final class ThemeOverlays {
    public static final int[] themeAttrs = {
        android.R.attr.theme, R.attr.theme
    };
    public static final int[] overlayAttrs = {
        R.attr.materialThemeOverlay
    };

    public static Context applyThemeOverlay(
            Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray a = context.obtainStyledAttributes(attrs, overlayAttrs, defStyleAttr, defStyleRes);
        int themeResId = a.getResourceId(0, 0);
        a.recycle();

        // A context that already wraps this exact overlay is returned unchanged, which avoids
        // stacking duplicate wrappers on repeated calls.
        boolean wasContextWrapped = context instanceof ContextThemeWrapper
                && ((ContextThemeWrapper) context).getThemeResId() == themeResId;
        if (themeResId == 0 || wasContextWrapped) {
            return context;
        }

        Context wrappedContext = new ContextThemeWrapper(context, themeResId);

        // The android:theme attribute wins over the app theme attribute.
        a = context.obtainStyledAttributes(attrs, themeAttrs);
        themeResId = a.getResourceId(0, 0);
        int fallbackThemeResId = a.getResourceId(1, 0);
        a.recycle();
        // The app theme attribute is used only when android:theme is absent.
        if (themeResId == 0) {
            themeResId = fallbackThemeResId;
        }

        if (themeResId != 0) {
            // Forcing the style lets the view's own theme values overwrite any matching ones set
            // by the overlay.
            wrappedContext.getTheme().applyStyle(themeResId, true);
        }

        return wrappedContext;
    }
}
