/*
 * Shows the launch screen, initializes the live SDK after the first frame, then hands off to the
 * SDK's bottom-tab screen. onCreate runs initSdk after the first pre-draw, and the initialize
 * callback sets pendingOpen. openSdkWhenVisible then schedules a delayed open, but only while the
 * activity is laid out, focused and resumed. Focus loss and onPause call cancelPendingOpen, which
 * drops the scheduled open and restarts the 1200 ms count. Failures show a dialog offering retry
 * or account recovery.
 */
package com.tallario.yese

import accountrecovery.DialogClickListener
import accountrecovery.HostUidProvider
import accountrecovery.SplashExitListener
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import androidx.activity.SystemBarStyle
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AlertDialog
import androidx.core.view.WindowCompat
import androidx.core.view.doOnPreDraw
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import logging.AppLog
import com.zb.live.sdk.LiveConfig
import com.zb.live.sdk.LiveSDK
import com.zb.live.sdk.LiveTheme
import androidx.appcompat.app.AppCompatActivity
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class MainActivity : AppCompatActivity() {
  private var layoutReady = false
  /**
   * Uptime when the current visible stretch began; 0 means not yet recorded.
   */
  private var visibleSinceMs = 0L
  private var pendingOpen = false
  /**
   * A non-null job blocks any further scheduling until cancelPendingOpen clears it.
   */
  private var openJob: Job? = null

  override fun onCreate(savedInstanceState: Bundle?) {
    // Set before super.onCreate so the theme applies when the window is created.
    setTheme(R.style.Theme_LiveDemo)
    enableEdgeToEdge(
      statusBarStyle = SystemBarStyle.dark(Color.TRANSPARENT),
      navigationBarStyle = SystemBarStyle.dark(Color.TRANSPARENT),
    )
    super.onCreate(savedInstanceState)
    // The platform splash screen API exists only from API 31.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
      splashScreen.setOnExitAnimationListener(SplashExitListener())
    }
    setContentView(R.layout.activity_main)
    WindowCompat.getInsetsController(window, window.decorView).apply {
      isAppearanceLightStatusBars = false
      isAppearanceLightNavigationBars = false
    }

    // Throws if the layout has no LaunchSplashView with this id.
    val root = findViewById<LaunchSplashView>(R.id.root)!!
    root.doOnPreDraw {
      // Posting defers past the first pre-draw, so the launch view gets drawn before SDK work
      // starts.
      root.post {
        if (!isFinishing && !isDestroyed) {
          layoutReady = true
          // pendingOpen is still false here, so this call only starts the visibility clock, before
          // init takes time.
          openSdkWhenVisible()
          initSdk()
        }
      }
    }
  }

  override fun onResume() {
    super.onResume()
    openSdkWhenVisible()
  }

  override fun onWindowFocusChanged(hasFocus: Boolean) {
    super.onWindowFocusChanged(hasFocus)
    // Losing focus drops any scheduled open and resets the timer.
    if (hasFocus) openSdkWhenVisible() else cancelPendingOpen()
  }

  override fun onPause() {
    cancelPendingOpen()
    super.onPause()
  }

  fun initSdk() {
    // If the host uid can't be read, the dialog is shown and the SDK is not initialized.
    val hostUid = try {
      HostUidProvider.instance.getHostUid(applicationContext)
    } catch (_: Exception) {
      showErrorDialog("无法读取或保存本地账号，请重试或使用账号恢复")
      return
    }
    LiveSDK.initialize(
      applicationContext,
      LiveConfig(
        appId = getString(R.string.default_app_id),
        hostUid = hostUid,
        appSecret = getString(R.string.default_app_secret),
        debuggable = false,
      ),
      LiveTheme.DARK,
    ) { ok, err ->
      if (isFinishing || isDestroyed) return@initialize
      if (!ok) {
        val message = err ?: getString(R.string.sdk_init_failed)
        Log.e("YeseMain", "SDK initialization failed: $message")
        // The callback's thread is not assumed, so UI work is posted to the main thread.
        runOnUiThread { showErrorDialog(message) }
      } else {
        runOnUiThread {
          pendingOpen = true
          openSdkWhenVisible()
        }
      }
    }
    // Set as soon as initialize returns, whether or not the callback has reported success.
    AppLog.sdkInitialized = true
  }

  private fun openSdkWhenVisible() {
    if (!layoutReady || !hasWindowFocus() || isFinishing || isDestroyed) return
    if (!lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) return
    // Recorded once per visible stretch, so repeated calls do not extend the wait.
    if (visibleSinceMs == 0L) visibleSinceMs = SystemClock.uptimeMillis()
    if (!pendingOpen || openJob != null) return

    // Keep the launch screen visible for at least 1200 ms before opening the SDK.
    openJob = lifecycleScope.launch {
      // Visible at 1000 ms and init succeeding at 1500 ms gives 700 ms; succeeding at 2500 ms
      // gives -300, coerced to 0.
      val remainMs = 1200L - (SystemClock.uptimeMillis() - visibleSinceMs)
      delay(remainMs.coerceAtLeast(0L))
      // State may change during the delay, so the gates are checked again.
      if (isFinishing || isDestroyed || !hasWindowFocus()) return@launch
      if (!lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) return@launch
      LiveSDK.openBottomTabs(this@MainActivity, LiveTheme.DARK)
      // Removes the launch activity once the SDK screen is opened.
      finish()
    }
  }

  private fun cancelPendingOpen() {
    openJob?.cancel()
    openJob = null
    // Zero makes the next focused, resumed call restart the 1200 ms count.
    visibleSinceMs = 0L
  }

  private fun showErrorDialog(message: String) {
    // Retry reruns initSdk from the start, including reading the host uid.
    AlertDialog.Builder(this)
      .setTitle("暂时无法进入")
      .setMessage(message)
      .setPositiveButton("重试") { _, _ -> initSdk() }
      .setNegativeButton("账号恢复") { _, _ ->
        startActivity(Intent(this, AccountRecoveryActivity::class.java))
      }
      .setNeutralButton("恢复账号", DialogClickListener(this))
      .show()
  }
}
