// Stand-in for Android's MediaStore images table (stubs/host: compiled with the tests only). Robolectric's own
// media provider refuses the app's inserts (a _data path), so this small ContentProvider keeps the rows inserted
// through the ContentResolver (in insertion order, _id counting from 1) and answers queries with them.
// A row inserted without a _data path gets a file of its own, as MediaStore gives (external storage, RELATIVE_PATH,
// DISPLAY_NAME): openOutputStream writes the row's file and openInputStream reads it back.
package standin.media

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Environment
import android.os.ParcelFileDescriptor
import android.provider.BaseColumns
import android.provider.MediaStore
import org.robolectric.Robolectric
import java.io.File
import java.io.FileNotFoundException

class StandInMediaStore : ContentProvider() {
    private val rows = mutableListOf<ContentValues>()

    override fun onCreate(): Boolean = true

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        val row = ContentValues(values ?: ContentValues())
        val id = rows.size + 1L
        row.put(BaseColumns._ID, id)
        if (row.getAsString(MediaStore.MediaColumns.DATA) == null) {
            val dir = row.getAsString(MediaStore.MediaColumns.RELATIVE_PATH) ?: Environment.DIRECTORY_PICTURES
            val name = row.getAsString(MediaStore.MediaColumns.DISPLAY_NAME) ?: "$id"
            row.put(MediaStore.MediaColumns.DATA, File(Environment.getExternalStorageDirectory(), "$dir/$name").path)
        }
        rows.add(row)
        return ContentUris.withAppendedId(uri, id)
    }

    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?
    ): Cursor {
        val columns = projection ?: arrayOf(BaseColumns._ID, MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.MIME_TYPE)
        val cursor = MatrixCursor(columns)
        for (row in rows) {
            cursor.addRow(columns.map { row.get(it) })
        }
        return cursor
    }

    /** The row's file, for openOutputStream ("w": made with its folder) and openInputStream. */
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
        val row = rows.getOrNull(ContentUris.parseId(uri).toInt() - 1) ?: throw FileNotFoundException("No row at $uri")
        val file = File(row.getAsString(MediaStore.MediaColumns.DATA))
        if (mode.contains('w')) file.parentFile?.mkdirs()
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode))
    }

    override fun getType(uri: Uri): String = "vnd.android.cursor.dir/image"

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int =
        throw UnsupportedOperationException("The media stand-in keeps inserted rows only")

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int =
        throw UnsupportedOperationException("The media stand-in keeps inserted rows only")

    /** Rows inserted so far, oldest first. */
    fun rows(): List<ContentValues> = rows.toList()

    companion object {
        /** Registers a fresh, empty media store for the running test. */
        fun install(): StandInMediaStore = Robolectric.setupContentProvider(StandInMediaStore::class.java, MediaStore.AUTHORITY)

        /** Registers an image file as the app's own code does (DATA column = the file path). */
        fun addImage(context: Context, path: String): Uri = context.contentResolver.insert(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            ContentValues().apply {
                put(MediaStore.MediaColumns.DATA, path)
                put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg")
            }
        )!!
    }
}
