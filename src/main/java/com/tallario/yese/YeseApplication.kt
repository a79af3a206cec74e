package com.tallario.yese

import accountrecovery.DialogShowListener
import accountrecovery.DialogTracker
import accountrecovery.DismissDialogListener
import accountrecovery.ExitDialogClickListener
import accountrecovery.TapDetectingCallback
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import java.lang.ref.WeakReference

/**
 * Owns the account-restore dialog, and arms the hidden five-tap gesture that opens it on every
 * resumed AppCompat window (it only counts taps on the H5 page title).
 */
class YeseApplication : Application() {
  override fun onCreate() {
    super.onCreate()
    registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
      override fun onActivityResumed(activity: Activity) {
        if (activity !is AppCompatActivity) return
        val window = activity.window
        val tap = window.callback as? TapDetectingCallback
          ?: TapDetectingCallback(activity, window.callback) { showRestoreDialog(activity) }
            .also { window.callback = it }
        tap.armed = true
      }

      override fun onActivityPaused(activity: Activity) {
        val tap = activity.window.callback as? TapDetectingCallback ?: return
        tap.armed = false
        tap.resetTapState()
      }

      override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
      override fun onActivityStarted(activity: Activity) {}
      override fun onActivityStopped(activity: Activity) {}
      override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
      override fun onActivityDestroyed(activity: Activity) {}
    })
  }

  /**
   * A saved uid restarts the app from MainActivity, so the SDK is initialised with it. Opened from
   * MainActivity, cancelling retries the init. A newer dialog replaces the tracked one.
   */
  fun showRestoreDialog(activity: AppCompatActivity) {
    if (activity.isFinishing || activity.isDestroyed) return
    DialogTracker.dialogRef?.get()?.dismiss()
    val input = EditText(activity)
    input.hint = "输入要恢复的账号"
    val dialog = AlertDialog.Builder(activity)
      .setTitle("账号恢复")
      .setView(input)
      .setPositiveButton("保存", null)
      .setNegativeButton("取消", if (activity is MainActivity) ExitDialogClickListener(activity) else null)
      .create()
    dialog.setOnShowListener(DialogShowListener(input, dialog, activity) {
      val restart = Intent(activity, MainActivity::class.java)
      activity.startActivity(restart.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
    })
    dialog.setOnDismissListener(DismissDialogListener(dialog))
    DialogTracker.dialogRef = WeakReference(dialog)
    dialog.show()
  }
}
