/*
 * Each call moves the camera fragment's continuousCount to the next step in the cycle 1, 5, 10,
 * and back to 1. It also updates the continuous-shot icon, the visibility of the tip row and the
 * tip text to match. The modes 5 and 10 also call setCountDownListener on the fragment, and any
 * other count matches no branch and changes nothing.
 */
package com.caltatra.ueyettehs.dhhshshs.camera

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.zj.camera.haiyu.R

class ContinuousModeAction(private val fragment: HomeCameraFragment) : () -> Unit {
    override fun invoke() {
        // Example: a count of 5 becomes 10 and keeps the tip visible, and the next call resets it
        // to 1 and hides the tip.
        when (fragment.continuousCount) {
            1 -> {
                fragment.continuousCount = 5
                fragment.setCountDownListener()
                val drawable = fragment.resources.getDrawable(2131492939, null)
                // setCompoundDrawables draws using the drawable's bounds, so the bounds are set to
                // its minimum size first; with empty bounds the icon would not appear.
                drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                fragment.requireView().findViewById<TextView>(R.id.home_camera_image_continuous)
                    .setCompoundDrawables(null, drawable, null, null)
                // requireView throws when the fragment has no view, so this action must only run
                // while the view exists.
                fragment.requireView().findViewById<LinearLayout>(R.id.home_camera_tip_continuous)
                    .setVisibility(View.VISIBLE)
                fragment.requireView()
                    .findViewById<TextView>(R.id.home_camera_tip_continuous_model)
                    .setText("5张连拍模式")
            }

            5 -> {
                fragment.continuousCount = 10
                fragment.setCountDownListener()
                val drawable = fragment.resources.getDrawable(2131492938, null)
                drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                fragment.requireView().findViewById<TextView>(R.id.home_camera_image_continuous)
                    .setCompoundDrawables(null, drawable, null, null)
                fragment.requireView().findViewById<LinearLayout>(R.id.home_camera_tip_continuous)
                    .setVisibility(View.VISIBLE)
                fragment.requireView()
                    .findViewById<TextView>(R.id.home_camera_tip_continuous_model)
                    .setText("10张连拍模式")
            }

            // Going back to single shot skips setCountDownListener, hides the tip and clears its
            // text.
            10 -> {
                fragment.continuousCount = 1
                val drawable = fragment.resources.getDrawable(2131492937, null)
                drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                fragment.requireView().findViewById<TextView>(R.id.home_camera_image_continuous)
                    .setCompoundDrawables(null, drawable, null, null)
                fragment.requireView().findViewById<LinearLayout>(R.id.home_camera_tip_continuous)
                    .setVisibility(View.GONE)
                fragment.requireView()
                    .findViewById<TextView>(R.id.home_camera_tip_continuous_model)
                    .setText("")
            }
        }
    }

}
