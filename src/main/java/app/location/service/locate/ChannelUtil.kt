package app.location.service.locate

import android.content.Context
import android.content.pm.PackageManager

object ChannelUtil {

    /** The channel named by the manifest's UMENG_CHANNEL meta-data; "" when there is none. */
    fun getChannel(context: Context): String {
        return try {
            val info = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            info.metaData?.get("UMENG_CHANNEL")?.toString() ?: ""
        } catch (e: PackageManager.NameNotFoundException) {
            ""
        }
    }
}
