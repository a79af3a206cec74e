package com.tallario.yese

import android.content.Context
import android.util.AttributeSet
import android.view.View

/** Root view of the launch screen (R.layout.activity_main). */
class LaunchSplashView(context: Context, attrs: AttributeSet?) : View(context, attrs)
