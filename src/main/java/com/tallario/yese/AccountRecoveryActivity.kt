package com.tallario.yese

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/** Account recovery screen, started from the init-error dialog: it shows the restore dialog. */
class AccountRecoveryActivity : AppCompatActivity() {
  override fun onCreate(savedInstanceState: Bundle?) {
    setTheme(R.style.Theme_LiveDemo)
    super.onCreate(savedInstanceState)
    (application as YeseApplication).showRestoreDialog(this)
  }
}
