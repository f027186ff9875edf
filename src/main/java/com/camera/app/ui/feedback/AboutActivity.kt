/*
 * Shows the app name from resources and the version from AppInfo under a light status bar; the
 * back icon finishes.
 */
package com.camera.app.ui.feedback

import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import app.location.service.locate.StatusBarHelper
import app.util.common.helper.AppInfo
import com.app.photo.ui.base.BaseActivity
import com.zj.camera.haiyu.R

/**
 * 关于我们：应用名称和版本号。
 */
class AboutActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_about

    override fun initData(savedInstanceState: Bundle?) {
        StatusBarHelper.setStatusBarPadding(this, findViewById<RelativeLayout>(R.id.rl_about_top))
        StatusBarHelper.setLightStatusBar(this)
        findViewById<TextView>(R.id.tv_about_name).text = getString(R.string.app_name)
        // If AppInfo.version() returns "1.2.0", the line reads "版本 V1.2.0".
        findViewById<TextView>(R.id.tv_about_version).text = "版本 V${AppInfo.version()}"
    }

    override fun initListeners() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
    }
}
