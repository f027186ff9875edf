/*
 * Loads the image path from the imageUri extra into the preview view with Glide and records the
 * entry type; the close icon just finishes.
 */
package com.caltatra.ueyettehs.dhhshshs.camera

import android.os.Bundle
import android.widget.ImageView
import app.location.service.locate.StatusBarHelper
import com.app.photo.ui.base.BaseActivity
import com.bumptech.glide.Glide
import com.zj.camera.haiyu.R

/**
 * 预览：显示 imageUri（图片文件路径）指向的图片；type 是打开它的入口类型。
 */
class PreviewActivity : BaseActivity() {

    var type = 1
        private set

    override fun getLayoutId(): Int = R.layout.activity_preview

    override fun initData(savedInstanceState: Bundle?) {
        StatusBarHelper.setStatusBarPadding(this, findViewById(R.id.ll_preview_top))
        // A missing type falls back to 1; the value is only stored here and read from outside
        // through the public getter.
        type = intent.getIntExtra("type", 1)
        Glide.with(this).load(intent.getStringExtra("imageUri")).into(findViewById<ImageView>(R.id.iv_preview))
    }

    override fun initListeners() {
        findViewById<ImageView>(R.id.iv_preview_close).setOnClickListener { finish() }
    }
}
