/*
 * Clears the jigsaw images and shows a saved-to-album toast, then after half a second rebuilds the
 * camera view.
 */
package com.caltatra.ueyettehs.dhhshshs.camera

import app.location.service.locate.ToastUtils
import kotlinx.coroutines.delay

/**
 * 保存相册
 */
internal suspend fun HomeCameraFragment.saveToAlbum() {
    resetJigsawImages()
    ToastUtils.show("已保存到相册")
    delay(500)
    this.initHomeCameraView()
}
