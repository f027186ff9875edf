/*
 * Dialog base class: the subclass gives a layout id, the view is inflated from it, and
 * initListener runs once the view exists so subclasses can bind clicks there.
 */
package com.obvator.nvbvhsgd.uyetejshss

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment

/**
 * 对话框基类：子类给出布局，在视图建好后绑定点击。
 */
abstract class BaseDialogFragment : DialogFragment() {

    abstract fun getLayoutId(): Int

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToRoot is false because the dialog framework adds the view itself.
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initListener()
    }

    open fun initListener() {
    }
}
