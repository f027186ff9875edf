/*
 * Shows the puzzle help layout, and the back text just finishes the activity, with no state or
 * result.
 */
package com.caltatra.ueyettehs.dhhshshs.camera

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.zj.camera.haiyu.R

/**
 * 拼图帮助页
 */
class HelpActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_help)
        findViewById<TextView>(R.id.help_back).setOnClickListener { finish() }
    }
}
