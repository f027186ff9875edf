/*
 * Property delegate for the camera screen's flash mode: after every assignment it shows the open
 * flash icon when the new value is FLASH_MODE_ON and the closed icon otherwise.
 */
package com.caltatra.ueyettehs.dhhshshs.camera

import android.widget.ImageView
import androidx.camera.core.ImageCapture.FLASH_MODE_ON
import com.zj.camera.haiyu.R
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

class FlashModeObserver(
    initialValue: Int,
    private val activity: CameraActivity,
) : ObservableProperty<Int>(initialValue) {
    override fun afterChange(property: KProperty<*>, oldValue: Int, newValue: Int) {
        activity.findViewById<ImageView>(R.id.iv_light).setImageResource(
            if (newValue == FLASH_MODE_ON) R.mipmap.ic_light_open else R.mipmap.ic_light_close
        )
    }
}
