/*
 * Runnable that hides the camera preview with INVISIBLE, which keeps its layout space, then loads
 * the fragment's photoUri into the image view through Glide, with the load bound to the activity's
 * lifecycle.
 */
package com.caltatra.ueyettehs.dhhshshs.camera

import android.view.View
import android.widget.ImageView
import androidx.camera.view.PreviewView
import com.bumptech.glide.Glide
import com.zj.camera.haiyu.R

class ShowCapturedImageTask(private val fragment: HomeCameraFragment) : Runnable {
    override fun run() {
        fragment.requireView()
            .findViewById<PreviewView>(R.id.home_camera_previewView).setVisibility(View.INVISIBLE)
        Glide.with(fragment.requireActivity()).load(fragment.photoUri).into(
            fragment.requireView().findViewById<ImageView>(R.id.home_camera_image_show)
        )
    }

}
