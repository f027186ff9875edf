/*
 * Runnable that resets the fragment's capture state, shows a toast, and then brings back the
 * camera controls.
 */
package com.caltatra.ueyettehs.dhhshshs.camera

import app.location.service.locate.ToastUtils

class SavedToAlbumTask(private val fragment: HomeCameraFragment) : Runnable {
    override fun run() {
        fragment.resetCaptureState()
        ToastUtils.show("已保存到相册")
        fragment.showCameraControls()
    }

}
