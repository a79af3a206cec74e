/*
 * Draws a small fixed-size loading ring whose highlighted arc rotates. The rotation is driven by a
 * ValueAnimator that writes the angle field and invalidates the view, so onDraw picks up the new
 * angle on each frame. updateSpinner decides whether that animator should exist, and it is re-run
 * on attach and on every visibility change. Detaching cancels and drops the animator directly.
 */
package com.zb.live.sdk.feed;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * Ring spinner: a faint track circle with a quarter arc that turns once every 800 ms
 * while the view is visible and attached.
 */
public final class LiveSpinnerView extends View {
    public LiveSpinnerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final float density = getResources().getDisplayMetrics().density;
    public final float strokeWidth = 2.0f * density;
    public ValueAnimator spinAnimator;
    public float angle;
    /**
     * Flag 1 is Paint.ANTI_ALIAS_FLAG, so the track and arc edges are smoothed.
     */
    public final Paint trackPaint = new Paint(1);
    public final Paint arcPaint;

    {
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(strokeWidth);
        // An alpha of 56 out of 255 makes the track roughly 22% opaque white, so it stays behind
        // the solid arc.
        trackPaint.setColor(Color.argb(56, 255, 255, 255));
        Paint ap = new Paint(1);
        ap.setStyle(Paint.Style.STROKE);
        ap.setStrokeWidth(strokeWidth);
        ap.setStrokeCap(Paint.Cap.ROUND);
        ap.setColor(Color.parseColor("#00FEEB"));
        arcPaint = ap;
    }

    public final RectF arcBounds = new RectF();

    // Runs the animation only while visible and attached, otherwise cancels it.
    public final void updateSpinner() {
        if (getVisibility() == View.VISIBLE && isAttachedToWindow()) {
            ValueAnimator current = spinAnimator;
            // A running animator is reused, so repeated visibility or attach callbacks never stack
            // a second animation.
            if (current != null && current.isRunning()) return;
            ValueAnimator anim = ValueAnimator.ofFloat(0f, 360f);
            anim.setDuration(800L);
            anim.setRepeatCount(ValueAnimator.INFINITE);
            anim.setInterpolator(new LinearInterpolator());
            anim.addUpdateListener(animation -> {
                Object v = animation.getAnimatedValue();
                // The animated value runs linearly from 0 to 360 in each 800 ms cycle, and
                // invalidate schedules onDraw with the new angle.
                angle = (Float) v;
                invalidate();
            });
            anim.start();
            spinAnimator = anim;
        } else {
            ValueAnimator current = spinAnimator;
            if (current != null) current.cancel();
            spinAnimator = null;
        }
    }

    @Override
    public final void onAttachedToWindow() { super.onAttachedToWindow(); updateSpinner(); }

    @Override
    public final void onDetachedFromWindow() {
        // The animator is cancelled here without checking visibility, so no update listener keeps
        // invalidating a detached view.
        ValueAnimator current = spinAnimator;
        if (current != null) current.cancel();
        spinAnimator = null;
        super.onDetachedFromWindow();
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored and the view is always a square of 22 dp; at density 3.0
        // that is 66 px.
        int size = (int) (22 * density);
        setMeasuredDimension(size, size);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        // Half the stroke is inset on every side so the stroke stays inside the view. With 66 px
        // and a 6 px stroke, the bounds become 3..63 on both axes.
        float pad = strokeWidth / 2f;
        float size = Math.min(getWidth(), getHeight()) - pad;
        float left = pad, top = pad, right = size, bottom = size;

        // Track ring
        RectF r = arcBounds;
        r.set(left, top, right, bottom);
        canvas.drawOval(r, trackPaint);

        // Spinning arc (a quarter visible at a time)
        canvas.drawArc(r, angle - 90f, 90f, false, arcPaint);
    }

    @Override
    public final void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        updateSpinner();
    }
}
