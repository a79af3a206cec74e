/*
 * Text view that can take its line height from its text appearance, but only when the theme flag
 * textAppearanceLineHeightEnabled is true or unset. The constructor first looks for line-height
 * values in the view's own attributes and style, and stops if one is found. Otherwise it looks
 * them up in the text appearance referenced by that style and applies them. setTextAppearance
 * repeats the appearance lookup whenever the appearance changes. resolveLineHeight does every
 * lookup.
 */
package app.ui.text;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.tallario.yese.R;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * TextView that applies the line height declared in its style or in its text appearance.
 */
public final class LineHeightTextView extends AppCompatTextView {

    public LineHeightTextView(Context context, AttributeSet attrs) {
        // The context is wrapped with the Material theme overlay before reaching super, so
        // getContext() below returns the wrapped context and its theme.
        super(com.google.android.material.theme.overlay.MaterialThemeOverlay.wrap(context, attrs, android.R.attr.textViewStyle, 0), attrs, android.R.attr.textViewStyle);
        Context ctx = getContext();
        // The flag defaults to true when the theme does not define it.
        if (!com.google.android.material.resources.MaterialAttributes.resolveBoolean(ctx, R.attr.textAppearanceLineHeightEnabled, true)) {
            return;
        }

        Resources.Theme theme = ctx.getTheme();
        // First check for direct lineHeight override in TextView style declaration
        TypedArray viewAttrs = theme.obtainStyledAttributes(attrs, com.google.android.material.R.styleable.MaterialTextView, android.R.attr.textViewStyle, 0);
        int directLineHeight = resolveLineHeight(ctx, viewAttrs, 1, 2);
        viewAttrs.recycle();
        // Fall back to textAppearance lineHeight
        if (directLineHeight != -1) {
            return;
        }

        TypedArray styleAttrs = theme.obtainStyledAttributes(attrs, com.google.android.material.R.styleable.MaterialTextView, android.R.attr.textViewStyle, 0);
        // Reads the resource id at index 0, or -1 when absent; it is then used as the style for
        // the text-appearance lookup.
        int textAppearance = styleAttrs.getResourceId(0, -1);
        styleAttrs.recycle();
        if (textAppearance == -1) {
            return;
        }

        TypedArray textAttrs = theme.obtainStyledAttributes(textAppearance, com.google.android.material.R.styleable.MaterialTextAppearance);
        int textLineHeight = resolveLineHeight(getContext(), textAttrs, 1, 2);
        textAttrs.recycle();
        // Zero is applied; only -1, meaning nothing was found, is skipped.
        if (textLineHeight >= 0) {
            setLineHeight(textLineHeight);
        }
    }

    public static int resolveLineHeight(Context ctx, TypedArray attrs, int... indices) {
        int size = -1;
        // Indices are tried in order until one yields a size of at least 0. E.g. if index 1 is
        // absent (-1) and index 2 gives 24, the result is 24. With no match or no indices, the
        // result is -1.
        for (int i = 0; i < indices.length && size < 0; i++) {
            int attrIndex = indices[i];
            TypedValue tv = new TypedValue();
            if (attrs.getValue(attrIndex, tv) && tv.type == TypedValue.TYPE_ATTRIBUTE) {
                // Theme attribute: resolve it against the current theme
                TypedArray ta = ctx.getTheme().obtainStyledAttributes(new int[]{tv.data});
                // tv.data holds the referenced attribute id; if the theme does not define it, the
                // size stays -1 and the next index is tried.
                size = ta.getDimensionPixelSize(0, -1);
                ta.recycle();
            }
            else {
                size = attrs.getDimensionPixelSize(attrIndex, -1);
            }
        }
        return size;
    }

    @Override
    public final void setTextAppearance(Context context, int resId) {
        // The base appearance is applied first, so the line height set below overrides it.
        super.setTextAppearance(context, resId);
        if (com.google.android.material.resources.MaterialAttributes.resolveBoolean(context, R.attr.textAppearanceLineHeightEnabled, true)) {
            TypedArray a = context.getTheme().obtainStyledAttributes(resId, com.google.android.material.R.styleable.MaterialTextAppearance);
            int lineHeight = resolveLineHeight(getContext(), a, 1, 2);
            a.recycle();
            if (lineHeight >= 0) {
                setLineHeight(lineHeight);
            }
        }
    }

}
