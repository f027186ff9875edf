/*
 * Hosts HomeCameraFragment in home_camera_container and does nothing else.
 */
package com.caltatra.ueyettehs.dhhshshs.camera

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.zj.camera.haiyu.R

/**
 * 相机页，承载 HomeCameraFragment
 */
class HomeCameraActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home_camera)
        // Only a fresh start adds the fragment; after recreation the fragment manager restores the
        // old one, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.home_camera_container, HomeCameraFragment())
                .commit()
        }
    }
}
