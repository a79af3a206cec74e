/*
 * A horizontal strip at the start of a TextInputLayout that holds a checkable start icon button
 * followed by a prefix text view. The constructor reads styled attributes to set tint, drawable,
 * description, minimum size, scale type and prefix text, then adds both children.
 * setStartIconDrawable shows or hides the icon through setStartIconVisible, which on a change
 * reapplies prefix padding and visibility. updateVisibility hides the whole strip when neither
 * child shows, then calls the layout's q(). onMeasure reapplies the prefix padding after every
 * measure, and getStartWidth reports the strip's width to callers.
 */
package textinput;

import k0.e0_2;

import androidx.core.view.ViewCompat;

import android.annotation.SuppressLint;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.internal.CheckableImageButton;
import com.google.android.material.textfield.TextInputLayout;
import com.tallario.yese.R;

import java.util.WeakHashMap;

import androidx.core.view.MarginLayoutParamsCompat;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.TintTypedArray;

import com.google.android.material.internal.ViewUtils;
import com.google.android.material.resources.MaterialResources;

/**
 * Suppressed because the only constructor takes a TextInputLayout and an attribute holder instead
 * of the standard View signatures, so this view cannot be inflated from XML.
 */
@SuppressLint({"ViewConstructor"})
public final class StartIconView extends LinearLayout {

    // Owning layout: it supplies the context, the text view whose paddings the prefix copies, and
    // the q() call made after each visibility change.
    public final TextInputLayout textInputLayout;

    // Cleared to null both in the constructor and when the drawable is removed.
    public View.OnLongClickListener startIconOnLongClickListener;

    // Tint list and mode are read before the drawable is set in the constructor, so the first
    // drawable is tinted with them.
    public ColorStateList startIconTintList;

    public PorterDuff.Mode startIconTintMode;

    // When true the prefix stays hidden even if prefixText is set; only updateVisibility reads it.
    public boolean prefixHidden;

    public final CheckableImageButton startIconButton;

    public final androidx.appcompat.widget.AppCompatTextView prefixTextView;

    // Empty text is stored as null, so updateVisibility treats an empty prefix as absent.
    public CharSequence prefixText;

    // Starts at 0, so the minimum size is applied to the button only when the size read from the
    // attributes differs from 0.
    public int startIconMinSize;

    public ImageView.ScaleType startIconScaleType;

    public StartIconView(TextInputLayout textInputLayout, androidx.appcompat.widget.TintTypedArray attributeHolder) {
        super(textInputLayout.getContext());
        this.textInputLayout = textInputLayout;
        // Starts GONE; updateVisibility decides the real state once the attributes are read.
        setVisibility(8);
        setOrientation(0);
        // Wraps content in width, fills the parent's height and sits at the START edge of the
        // FrameLayout parent.
        setLayoutParams(new FrameLayout.LayoutParams(-2, -1, 8388611));
        // Inflated without attaching, so the layout params come from this view; the button is
        // added later, before the prefix view, which sets the order icon then prefix.
        CheckableImageButton checkableImageButton = (CheckableImageButton) LayoutInflater.from(getContext()).inflate(R.layout.design_text_input_start_icon, this, false);
        this.startIconButton = checkableImageButton;
        androidx.appcompat.widget.AppCompatTextView prefixTextView = new androidx.appcompat.widget.AppCompatTextView(getContext(), null);
        this.prefixTextView = prefixTextView;
        // At a font scale of 1.3 or more the button's end margin is set to 0.
        if (com.google.android.material.resources.MaterialResources.isFontScaleAtLeast1_3(getContext())) {
            androidx.core.view.MarginLayoutParamsCompat.setMarginEnd((ViewGroup.MarginLayoutParams) checkableImageButton.getLayoutParams(), 0);
        }
        // Reset the click and long-click listeners of the start icon.
        View.OnLongClickListener onLongClickListener = this.startIconOnLongClickListener;
        checkableImageButton.setOnClickListener(null);
        StartIconHelper.applyLongClickListener(checkableImageButton, onLongClickListener);
        this.startIconOnLongClickListener = null;
        checkableImageButton.setOnLongClickListener(null);
        StartIconHelper.applyLongClickListener(checkableImageButton, null);
        TypedArray typedArray = attributeHolder.b;
        if (typedArray.hasValue(69)) {
            this.startIconTintList = com.google.android.material.resources.MaterialResources.getColorStateList(getContext(), attributeHolder, 69);
        }
        if (typedArray.hasValue(70)) {
            this.startIconTintMode = com.google.android.material.internal.ViewUtils.parseTintMode(typedArray.getInt(70, -1), null);
        }
        // Content description and checkable state are applied only when a drawable attribute
        // exists; checkable defaults to true.
        if (typedArray.hasValue(66)) {
            setStartIconDrawable(attributeHolder.b(66));
            if (typedArray.hasValue(65)) {
                CharSequence text = typedArray.getText(65);
                if (checkableImageButton.getContentDescription() != text) {
                    checkableImageButton.setContentDescription(text);
                }
            }
            checkableImageButton.setCheckable(typedArray.getBoolean(64, true));
        }
        // Defaults to the minimum touch target dimension; a negative value from the attributes
        // throws.
        int dimensionPixelSize = typedArray.getDimensionPixelSize(67, getResources().getDimensionPixelSize(R.dimen.mtrl_min_touch_target_size));
        if (dimensionPixelSize < 0) {
            throw new IllegalArgumentException("startIconSize cannot be less than 0");
        }
        if (dimensionPixelSize != this.startIconMinSize) {
            this.startIconMinSize = dimensionPixelSize;
            checkableImageButton.setMinimumWidth(dimensionPixelSize);
            checkableImageButton.setMinimumHeight(dimensionPixelSize);
        }
        if (typedArray.hasValue(68)) {
            ImageView.ScaleType scaleType = StartIconHelper.toScaleType(typedArray.getInt(68, -1));
            this.startIconScaleType = scaleType;
            checkableImageButton.setScaleType(scaleType);
        }
        prefixTextView.setVisibility(8);
        prefixTextView.setId(R.id.textinput_prefix_text);
        prefixTextView.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
        WeakHashMap weakHashMap = e0_2.a;
        e0_2.g_2.f(prefixTextView, 1);
        prefixTextView.setTextAppearance(typedArray.getResourceId(60, 0));
        if (typedArray.hasValue(61)) {
            prefixTextView.setTextColor(attributeHolder.a(61));
        }
        CharSequence prefixValue = typedArray.getText(59);
        // For example, an empty prefix attribute stores null here, so the prefix view stays GONE.
        this.prefixText = TextUtils.isEmpty(prefixValue) ? null : prefixValue;
        prefixTextView.setText(prefixValue);
        // Visibility is worked out before the children are added, so the strip starts in its final
        // shown or hidden state.
        updateVisibility();
        addView(checkableImageButton);
        addView(prefixTextView);
    }

    // Example: a visible icon 48 px wide with an 8 px end margin adds 56; a GONE icon adds 0. The
    // other two terms come from e0_2.e_2.f on the prefix view and on this view.
    public final int getStartWidth() {
        int iconWidth;
        CheckableImageButton checkableImageButton = this.startIconButton;
        if (checkableImageButton.getVisibility() == 0) {
            iconWidth = androidx.core.view.MarginLayoutParamsCompat.getMarginEnd((ViewGroup.MarginLayoutParams) checkableImageButton.getLayoutParams()) + checkableImageButton.getMeasuredWidth();
        } else {
            iconWidth = 0;
        }
        WeakHashMap weakHashMap = e0_2.a;
        return e0_2.e_2.f(this.prefixTextView) + e0_2.e_2.f(this) + iconWidth;
    }

    // A non-null drawable is tinted, shown, then tinted again; null hides the icon and clears its
    // listeners and content description.
    public final void setStartIconDrawable(Drawable drawable) {
        CheckableImageButton checkableImageButton = this.startIconButton;
        checkableImageButton.setImageDrawable(drawable);
        if (drawable != null) {
            TextInputLayout textInputLayout = this.textInputLayout;
            ColorStateList colorStateList = this.startIconTintList;
            PorterDuff.Mode mode = this.startIconTintMode;
            StartIconHelper.applyIconTint(textInputLayout, checkableImageButton, colorStateList, mode);
            // Runs between the two tint calls, so the second tint call sees the button after it
            // has been made visible.
            setStartIconVisible(true);
            StartIconHelper.refreshIconTint(textInputLayout, checkableImageButton, this.startIconTintList);
            return;
        }
        setStartIconVisible(false);
        View.OnLongClickListener onLongClickListener = this.startIconOnLongClickListener;
        checkableImageButton.setOnClickListener(null);
        StartIconHelper.applyLongClickListener(checkableImageButton, onLongClickListener);
        this.startIconOnLongClickListener = null;
        checkableImageButton.setOnLongClickListener(null);
        StartIconHelper.applyLongClickListener(checkableImageButton, null);
        // Clears the description only when one is set, to avoid a needless change.
        if (checkableImageButton.getContentDescription() != null) {
            checkableImageButton.setContentDescription(null);
        }
    }

    // Acts only on a change: a VISIBLE button asked to be visible is a no-op, so padding and
    // visibility are not recomputed needlessly.
    public final void setStartIconVisible(boolean visible) {
        CheckableImageButton checkableImageButton = this.startIconButton;
        if (checkableImageButton.getVisibility() == 0 != visible) {
            checkableImageButton.setVisibility(visible ? 0 : 8);
            updatePrefixPadding();
            updateVisibility();
        }
    }

    // Returns early while the layout's d text view is null. Start padding is 0 when the icon
    // shows, else e0_2.e_2.f of that text view; top and bottom copy its compound paddings and end
    // is the fixed prefix-to-text spacing.
    public final void updatePrefixPadding() {
        TextView textView = this.textInputLayout.d;
        if (textView == null) {
            return;
        }
        int paddingStart = this.startIconButton.getVisibility() == 0 ? 0 : e0_2.e_2.f(textView);
        androidx.appcompat.widget.AppCompatTextView prefixTextView = this.prefixTextView;
        int paddingTop = textView.getCompoundPaddingTop();
        int dimensionPixelSize = getContext().getResources().getDimensionPixelSize(R.dimen.material_input_text_to_prefix_suffix_padding);
        int paddingBottom = textView.getCompoundPaddingBottom();
        WeakHashMap weakHashMap = e0_2.a;
        e0_2.e_2.k(prefixTextView, paddingStart, paddingTop, dimensionPixelSize, paddingBottom);
    }

    // The layout stays visible while either the start icon or the prefix text is shown.
    public final void updateVisibility() {
        // Example: prefixText "$" and prefixHidden false give VISIBLE; null text or prefixHidden
        // true give GONE.
        int prefixVisibility = (this.prefixText != null && !this.prefixHidden) ? 0 : 8;
        setVisibility(this.startIconButton.getVisibility() == 0 || prefixVisibility == 0 ? 0 : 8);
        this.prefixTextView.setVisibility(prefixVisibility);
        // Called after every visibility change so the owning layout can react to it.
        this.textInputLayout.q();
    }

    @Override // android.widget.LinearLayout, android.view.View
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Run after each measure so the prefix follows the text view's current compound paddings.
        updatePrefixPadding();
    }
}
