/*
 * Uploads a local file for the media-upload bridge command. It checks that the source exists,
 * prepares it in the app cache directory, uploads it and reports the response through the
 * callback. A temporary copy made during preparation is deleted in the finally block however the
 * job ends.
 */
package app.bridge

import app.api.ApiException
import app.packages.RuntimeVersionInfo
import kotlinx.coroutines.CoroutineScope
import logging.AppLog
import java.io.File

/** media_upload, launched by BridgeDispatcher. */
class MediaUploadJob(
    private val filePath: String,
    private val purpose: String,
    private val auth: RuntimeVersionInfo,
    private val callback: BridgeCallback,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        var tempFile: File? = null
        try {
            val source = File(filePath)
            if (!source.exists() || !source.isFile) {
                callback(400, "file not found", null)
                return
            }
            val cacheDir = (SdkRuntime.appContext ?: throw IllegalStateException("LiveSDK is not initialized")).cacheDir
            val prepared = MediaFiles.prepare(
                source = source,
                storageDir = cacheDir,
                declaredName = source.name,
            )
            // Only a prepared file marked temporary is recorded for deletion, so a non-temporary
            // file is left in place.
            tempFile = prepared.file.takeIf { prepared.isTemp }
            val result = SdkRuntime.auth.uploadFile(prepared.file, purpose, prepared.mimeType, auth)
            // A response without a non-blank path counts as a failure and reaches the catch as
            // status 500.
            if (result.optString("path").isBlank()) {
                throw IllegalStateException("upload response missing path")
            }
            callback(0, "success", result)
        } catch (throwable: Throwable) {
            AppLog.e("BridgeDispatcher", "media_upload failed", throwable)
            // Only HTTP error statuses (4xx/5xx) are passed through; anything else reports 500.
            val status = (throwable as? ApiException)?.httpStatus?.takeIf { it in 400 until 600 } ?: 500
            callback(status, throwable.message ?: "upload failed", null)
        } finally {
            tempFile?.delete()
        }
    }
}
