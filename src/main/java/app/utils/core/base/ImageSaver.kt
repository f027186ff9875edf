/*
 * Writes the bitmap as a quality-95 JPEG into a folder named after the app under
 * PathUtils.getDirectory(), asks the media scanner to index it, and returns the file path.
 */
package app.utils.core.base

import android.content.Context
import android.graphics.Bitmap
import app.location.service.locate.MediaScanHelper
import com.zj.camera.haiyu.R
import toolkit.util.android.helper.PathUtils
import java.io.File
import java.io.FileOutputStream

/**
 * 把位图存成相册目录下的 jpg 文件，并通知媒体库扫描。
 */
object ImageSaver {

    fun saveBitmap(bitmap: Bitmap, context: Context): String {
        val dir = File(PathUtils.getDirectory(), context.getString(R.string.app_name))
        dir.mkdirs()
        // The millisecond timestamp in the name keeps two saves apart unless both fall in the same
        // millisecond.
        val file = File(dir, "edit_${System.currentTimeMillis()}.jpg")
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 95, it) }
        MediaScanHelper.scanFile(context, file)
        return file.path
    }
}
