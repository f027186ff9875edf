/*
 * Returns the public pictures folder and turns a Uri into a file path.
 */
package toolkit.util.android.helper

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import java.io.File

object PathUtils {

    /** The public pictures folder. */
    fun getDirectory(): File = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)

    /** The file path behind a content:// (its DATA column) or file:// Uri; "" for no Uri. */
    fun getRealPathFromUri(context: Context, uri: Uri?): String {
        if (uri == null) {
            return ""
        }
        if (uri.scheme == ContentResolver.SCHEME_CONTENT) {
            // The DATA column can be missing or null, and then the code falls back to the Uri's
            // own path.
            context.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)?.use { cursor ->
                val index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA)
                if (index >= 0 && cursor.moveToFirst() && cursor.getString(index) != null) {
                    return cursor.getString(index)
                }
            }
        }
        return uri.path ?: ""
    }
}
