/*
 * Saves the entered recovery account text on an IO thread. On success it closes the dialog and
 * reports success. On failure it shows an error on the input field and reopens the dialog's
 * buttons.
 */
package accountrecovery

import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import storage.HostUidStore
import java.util.concurrent.CancellationException

suspend fun SaveRecoveryCoroutine(
    dialog: AlertDialog,
    onSuccess: () -> Unit,
    inputField: EditText,
    context: AppCompatActivity,
    inputText: String
) {
    try {
        withContext(Dispatchers.IO) {
            // Locking on the shared provider instance keeps concurrent saves from interleaving
            // store creation and writing.
            synchronized(HostUidProvider.instance) {
                val uidStore = HostUidProvider.createStore(context.applicationContext)
                val storeValue = HostUidStore.toStoredValue(inputText)
                uidStore.onSave(storeValue)
                storeValue
            }
        }

        dialog.dismiss()
        onSuccess()

    } catch (e: CancellationException) {
        // Rethrown so coroutine cancellation still propagates instead of being shown as a save
        // error.
        throw e

    } catch (e: Exception) {
        val errMsg = if (e is IllegalArgumentException) e.message else "账号保存失败，请重试"

        inputField.error = errMsg

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled = true
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).isEnabled = true
        dialog.setCancelable(true)
    }
}
