/*
 * Extends BaseActivity, supplies the fragment_blank layout, and leaves its data and listener hooks
 * empty.
 */
package com.caltatra.ueyettehs.dhhshshs.edit

import android.os.Bundle
import com.app.photo.ui.base.BaseActivity
import com.zj.camera.haiyu.R

class BlankFragment : BaseActivity() {
    override fun getLayoutId(): Int = R.layout.fragment_blank
    override fun initData(savedInstanceState: Bundle?) {
    }
    override fun initListeners() {
    }

}
