/*
 * Hooks lazyLoad so mViewModel is created and observers are set before prepareLoad and loadData; a
 * rebuilt view calls createViewModel again.
 */
package com.app.photo.ui.base

import com.lib.mvvm.core.viewmodel.BaseViewModel

abstract class BaseVmFragment<VM : BaseViewModel> : BaseFragment() {

    lateinit var mViewModel: VM

    abstract fun createViewModel(): VM

    abstract fun initObservers()

    override fun lazyLoad() {
        // 先初始化 ViewModel
        this.mViewModel = createViewModel()

        // 再初始化观察者
        this.initObservers()

        // 最后调用父类方法
        super.lazyLoad()
    }

}
