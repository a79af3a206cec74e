/*
 * Prepares paints for drawing shadows: a solid ambient paint, a transparent clearing paint, and a
 * dithered fill paint with a copy for blurred parts. All three shadow colors are black with
 * different alphas.
 */
package shadow;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

public final class ShadowPainter {

    public static final int[] gradientColors = new int[3];
    /**
     * Stops at the start, middle and end; blurStops repeats 0, giving its first two colors the
     * same position.
     */
    public static final float[] gradientStops = {0f, .5f, 1f};

    public final Paint ambientPaint;
    public final Paint clearPaint;
    public final Path shadowPath = new Path();
    public int ambientColor;
    public int spotColor;
    public int keyColor;

    public static final int[] blurColors = new int[4];
    public static final float[] blurStops = {0f, 0f, .5f, 1f};

    public final Paint shadowPaint;
    public final Paint blurPaint;


    public ShadowPainter() {
        clearPaint = new Paint();
        ambientPaint = new Paint();

        int shadowColor = Color.BLACK;

        ambientColor = androidx.core.graphics.ColorUtils.setAlphaComponent(shadowColor, 68);
        keyColor = androidx.core.graphics.ColorUtils.setAlphaComponent(shadowColor, 20);
        // Alpha 0 makes spotColor fully transparent black.
        spotColor = androidx.core.graphics.ColorUtils.setAlphaComponent(shadowColor, 0);

        ambientPaint.setColor(ambientColor);

        clearPaint.setColor(Color.TRANSPARENT);

        shadowPaint = new Paint(Paint.DITHER_FLAG);
        shadowPaint.setStyle(Paint.Style.FILL);
        // The copy takes the dither flag and fill style as they are now; later changes to
        // shadowPaint do not carry over.
        blurPaint = new Paint(shadowPaint);
    }

}
