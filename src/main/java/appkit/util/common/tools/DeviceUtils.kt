package appkit.util.common.tools

import android.annotation.SuppressLint
import android.provider.Settings
import com.faerqwr.rqwrwe.cxarerw.AppHolder

object DeviceUtils {

    /** The device's ANDROID_ID; "" when the system gives none. */
    @SuppressLint("HardwareIds")
    fun getDeviceId(): String =
        Settings.Secure.getString(AppHolder.appContext().contentResolver, Settings.Secure.ANDROID_ID) ?: ""
}
