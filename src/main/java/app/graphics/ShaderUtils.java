package app.graphics;

import android.annotation.TargetApi;
import android.graphics.RenderEffect;
import android.graphics.Shader;

/** RenderEffect helpers (API 31+). */
@TargetApi(31)
public final class ShaderUtils {
    private ShaderUtils() {}

    /** The blur under the ticket dim effect; edges follow tileMode. */
    public static RenderEffect inputEffect(Shader.TileMode tileMode) {
        return RenderEffect.createBlurEffect(30f, 30f, tileMode);
    }
}
