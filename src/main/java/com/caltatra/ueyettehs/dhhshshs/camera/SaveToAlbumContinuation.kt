package com.caltatra.ueyettehs.dhhshshs.camera

import app.location.service.locate.ToastUtil
import kotlinx.coroutines.delay

/**
 * 保存相册
 */
internal suspend fun HomeCameraFragment.saveToAlbum() {
    resetPhotoState()
    ToastUtil.showToast("已保存到相册")
    // The 500 ms pause lets the toast show before saving finishes.
    delay(500)
    this.finishSaving()
}
