/*
 * Callable that shows the fragment's current photo in a place chosen by its jigsaw mode. Mode 0
 * uses the fragment's own image view, and modes 1 to 6 each use their own container inside
 * viewCache2.
 */
package com.caltatra.ueyettehs.dhhshshs.camera

import android.widget.ImageView
import android.widget.LinearLayout
import com.zj.camera.haiyu.R

/**
 * 按照片类型显示照片
 */
internal class ShowImageByIndexAction(private val fragment: HomeCameraFragment) : () -> Unit {
    override fun invoke() {
        var container: Int
        // For example, mode 3 fills the 35 container. Any value outside 0 to 6 leaves the screen
        // unchanged.
        when (fragment.jigsawMode) {
            0 -> fragment.showPhotoInLayout(
                fragment.photoUri,
                fragment.requireView().findViewById<ImageView>(R.id.home_camera_image_show)
            )
            1 -> {
                container = R.id.home_camera_photo_60
                this.showInContainer(container)
            }
            2 -> {
                container = R.id.home_camera_photo_passport
                this.showInContainer(container)
            }
            3 -> {
                container = R.id.home_camera_photo_35
                this.showInContainer(container)
            }
            4 -> {
                container = R.id.home_camera_photo_44
                this.showInContainer(container)
            }
            5 -> {
                container = R.id.home_camera_photo_24
                this.showInContainer(container)
            }
            6 -> {
                container = R.id.home_camera_photo_640_480
                this.showInContainer(container)
            }
            else -> {}
        }
    }

    /**
     * viewCache2 must be non-null and must hold a LinearLayout with this id, or the cast throws.
     */
    private fun showInContainer(id: Int) {
        fragment.showPhotoInLayout(
            fragment.photoUri,
            fragment.viewCache2?.findViewById<LinearLayout>(id) as LinearLayout
        )
    }
}
