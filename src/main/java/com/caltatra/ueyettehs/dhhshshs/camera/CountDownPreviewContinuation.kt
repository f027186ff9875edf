/*
 * Counts down on the camera fragment, once per second making the preview visible and showing the
 * current step; the caller stays suspended until the last step.
 */
package com.caltatra.ueyettehs.dhhshshs.camera

import android.view.View
import androidx.camera.view.PreviewView
import com.zj.camera.haiyu.R
import kotlinx.coroutines.delay

/**
 * 倒计时预览
 */
internal suspend fun HomeCameraFragment.countDownPreview() {
    // A total of 3 shows steps 0, 1 and 2 at about 1, 2 and 3 seconds; a total of zero or less
    // shows nothing.
    for (i in 0 until countDownTotal()) {
        delay(1000)
        val previewView =
            requireView().findViewById<PreviewView>(R.id.home_camera_previewView)
        previewView.visibility = View.VISIBLE
        showCountDownStep(i)
    }
}
