/*
 * Category landing page: the type extra picks the title and is passed unchanged to
 * PhotoPickActivity when the start button is tapped.
 */
package com.cameraapp.core.ui.category.list

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import app.location.service.locate.StatusBarHelper
import com.app.photo.ui.base.BaseActivity
import com.caltatra.ueyettehs.dhhshshs.camera.PhotoPickActivity
import com.zj.camera.haiyu.R

/**
 * 分类页面：标题随 type 变化，"选择图片"以同一 type 打开选图页面。
 */
class CategoryActivity : BaseActivity() {

    private var type = 0

    override fun getLayoutId(): Int = R.layout.activity_category

    override fun initData(savedInstanceState: Bundle?) {
        StatusBarHelper.setStatusBarPadding(this, findViewById<RelativeLayout>(R.id.rl_category_top))
        StatusBarHelper.setLightStatusBar(this)
        // A missing type is 0, which has no title of its own and shows the generic "图片处理".
        type = intent.getIntExtra("type", 0)
        findViewById<TextView>(R.id.tv_category_title).text = titleOf(type)
    }

    override fun initListeners() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.tv_category_start).setOnClickListener {
            // The picker opens on top of this screen rather than replacing it, so going back
            // returns here.
            startActivity(Intent(this, PhotoPickActivity::class.java).putExtra("type", type))
        }
    }

    private fun titleOf(type: Int): String {
        // The types are not contiguous: only 1 to 3 and 20 to 23 have titles, so for example 4 or
        // 19 gets the generic title.
        return when (type) {
            1 -> "人像漫画"
            2 -> "老照片修复"
            3 -> "智能变美"
            20 -> "风格转换"
            21 -> "图片增强"
            22 -> "人像特效"
            23 -> "图片美肤"
            else -> "图片处理"
        }
    }
}
