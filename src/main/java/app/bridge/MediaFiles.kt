/*
 * Wraps the source file unchanged as a non-temporary upload, with a MIME type guessed from the
 * declared name or application/octet-stream.
 */
package app.bridge

import java.io.File
import java.net.URLConnection

/** The file media_upload sends, with its content type. */
object MediaFiles {
    class Prepared(val file: File, val isTemp: Boolean, val mimeType: String)

    fun prepare(source: File, storageDir: File, declaredName: String): Prepared {
        val type = URLConnection.guessContentTypeFromName(declaredName) ?: "application/octet-stream"
        return Prepared(source, false, type)
    }
}
