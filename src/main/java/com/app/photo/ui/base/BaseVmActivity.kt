/*
 * Hooks initPage so mViewModel is created and observers are registered before initData and
 * initListeners run, which lets both use mViewModel.
 */
package com.app.photo.ui.base

import android.os.Bundle
import com.lib.mvvm.core.viewmodel.BaseViewModel

abstract class BaseVmActivity<VM : BaseViewModel> : BaseActivity() {

    lateinit var mViewModel: VM

    abstract fun createViewModel(): VM

    abstract fun initObservers()

    override fun initPage(savedInstanceState: Bundle?) {
        // 先初始化 ViewModel
        this.mViewModel = createViewModel()

        // 再初始化观察者
        this.initObservers()

        // 最后调用父类方法
        super.initPage(savedInstanceState)
    }

}
