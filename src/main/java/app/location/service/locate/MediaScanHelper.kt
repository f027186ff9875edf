package app.location.service.locate

import android.content.Context
import android.media.MediaScannerConnection
import java.io.File

object MediaScanHelper {

    /** Asks the media scanner to index the file, so it shows in the gallery. */
    fun scanFile(context: Context, file: File) {
        MediaScannerConnection.scanFile(context, arrayOf(file.absolutePath), null, null)
    }
}
