/*
 * Dims TextureViews on API 31 and above with one shared RenderEffect while either of two masks,
 * video or ticket, is set for that view. Mask state per view lives in a static WeakHashMap keyed
 * by the view, so the map alone does not keep a view alive. A view has an entry only while at
 * least one of its masks is on.
 */
package app.rtc;

import android.annotation.TargetApi;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.RenderEffect;
import android.graphics.Shader;
import android.os.Build;
import android.view.TextureView;

import app.graphics.ShaderUtils;

import java.util.WeakHashMap;

public final class TextureEffects {
    public static final WeakHashMap<TextureView, EffectState> viewEffects = new WeakHashMap<>();

    public static void applyMask(TextureView view, boolean masked, boolean isVideo) {
        // setRenderEffect exists only from API 31, so older devices get no dimming from this
        // class.
        if (Build.VERSION.SDK_INT < 31) {
            return;
        }
        WeakHashMap<TextureView, EffectState> map = TextureEffects.viewEffects;
        EffectState state = map.get(view);
        // Clearing a mask on a view with no entry returns at once without creating one.
        if (state == null) {
            if (!masked) {
                return;
            }
            state = new EffectState(0);
            map.put(view, state);
        }
        boolean wasMasked = state.isMasked();
        if (isVideo) {
            state.videoMasked = masked;
        } else {
            state.ticketMasked = masked;
        }
        // The effect changes only when the combined mask flips; for example, adding the ticket
        // mask while video is already masked leaves the effect in place.
        if (state.isMasked() != wasMasked) {
            view.setRenderEffect(state.isMasked() ? DimEffectHolder.dimEffect : null);
        }
        // The entry is dropped once both masks are off, which keeps the entry-only-while-masked
        // rule.
        if (!state.isMasked()) {
            map.remove(view);
        }
    }

    /**
     * Nested holder so the effect is built only on first use, which happens only after the API 31
     * check has passed.
     */
    @TargetApi(31)
    public static final class DimEffectHolder {
        public static final RenderEffect dimEffect;

        static {
            ColorMatrix m = new ColorMatrix();
            // Scales red, green and blue by 0.6 and leaves alpha unchanged, so the view drawn at
            // 60 percent brightness.
            m.setScale(0.6F, 0.6F, 0.6F, 1.0F);
            RenderEffect createColorFilterEffect = RenderEffect.createColorFilterEffect(new ColorMatrixColorFilter(m),
                    ShaderUtils.inputEffect(Shader.TileMode.CLAMP));
            dimEffect = createColorFilterEffect;
        }
    }


    public static final class EffectState {
        public boolean videoMasked = false;
        public boolean ticketMasked = false;

        public EffectState() {
            this(0);
        }

        public final boolean isMasked() {
            return videoMasked || ticketMasked;
        }

        public EffectState(int unused) {}
    }
}
