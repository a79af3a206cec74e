package com.zb.live.web

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout

/** Root of the container; while the SDK owns horizontal gestures it keeps parents from taking them. */
class LiveGestureFrameLayout(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    var sdkOwnsHorizontalGesture = false

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (sdkOwnsHorizontalGesture && ev.actionMasked == MotionEvent.ACTION_DOWN) {
            parent?.requestDisallowInterceptTouchEvent(true)
        }
        return super.onInterceptTouchEvent(ev)
    }
}
