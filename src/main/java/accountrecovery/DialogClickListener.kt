/*
 * Dialog click handler that, whatever button was pressed, casts the activity's application to
 * YeseApplication and has it show the restore dialog.
 */
package accountrecovery

import android.content.DialogInterface
import com.tallario.yese.MainActivity
import com.tallario.yese.YeseApplication

internal class DialogClickListener(private val activity: MainActivity) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        val app = activity.application
        val yeseApp = app as YeseApplication
        yeseApp.showRestoreDialog(activity)
    }
}
