/*
 * A View that shows a still bitmap stretched over its own bounds. The bitmap comes either from
 * setSnapshot or from captureSnapshot, which draws another view into a downscaled ARGB_8888 copy.
 * Both paths invalidate the view so that onDraw picks up the new bitmap.
 */
package app.live.container;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import logging.AppLog;

public final class SnapshotCover extends View {
    public final Rect bounds = new Rect();
    public final Paint paint = new Paint(2);
    /**
     * Stays null until a capture or setSnapshot succeeds; getHasSnapshot reports whether it is
     * set.
     */
    public Bitmap snapshot;

    public SnapshotCover(Context context) {
        super(context);
    }

    public final boolean getHasSnapshot() {
        return this.snapshot != null;
    }

    public final void captureSnapshot(View source) {
        Intrinsics.checkNotNullParameter(source, "source");
        if (source.getWidth() <= 0 || source.getHeight() <= 0) {
            return;
        }
        // keep the copy at roughly two million pixels at most
        double sqrt = Math.sqrt(2000000.0d / ((double) source.getWidth() * source.getHeight()));
        // The factor keeps width times height near two million pixels. A 1440 × 3200 source gives
        // sqrt(2,000,000 / 4,608,000) ≈ 0.659, which makes 948 × 2108. Smaller sources keep a
        // scale of 1.
        double scale = Math.min(1.0d, sqrt);
        // Truncation can round a very thin side down to zero, so at least one pixel is kept.
        int scaledWidth = Math.max(1, (int) (source.getWidth() * scale));
        int scaledHeight = Math.max(1, (int) (source.getHeight() * scale));
        try {
            Bitmap bitmap = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);
            Intrinsics.checkNotNullExpressionValue(bitmap, "createBitmap(...)");
            Canvas canvas = new Canvas(bitmap);
            // The canvas scales by the ratio of the truncated integer sizes rather than by the raw
            // factor, so the whole source still fits the bitmap.
            canvas.scale((float) scaledWidth / source.getWidth(), (float) scaledHeight / source.getHeight());
            source.draw(canvas);
            this.snapshot = bitmap;
            invalidate();
        } catch (RuntimeException e) {
            AppLog.warn("WindowSnapshotCover", "Snapshot unavailable: " + e.getMessage(), null);
        } catch (OutOfMemoryError error) {
            AppLog.warn("WindowSnapshotCover", "Snapshot unavailable: low memory", null);
        }
    }

    @Override
    public final void onDraw(Canvas canvas) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        super.onDraw(canvas);
        Bitmap bitmap = this.snapshot;
        if (bitmap != null) {
            this.bounds.set(0, 0, getWidth(), getHeight());
            canvas.drawBitmap(bitmap, null, this.bounds, this.paint);
        }
    }

    public final void setSnapshot(Bitmap bitmap) {
        Intrinsics.checkNotNullParameter(bitmap, "bitmap");
        this.snapshot = bitmap;
        invalidate();
    }
}
