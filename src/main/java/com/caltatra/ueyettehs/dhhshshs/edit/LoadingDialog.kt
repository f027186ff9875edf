/*
 * Loading dialog with one line of text from a string resource. The first show passes the text in
 * the arguments bundle; a later show on a dialog already added changes the text in place.
 */
package com.caltatra.ueyettehs.dhhshshs.edit

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.fragment.app.FragmentManager
import com.obvator.nvbvhsgd.uyetejshss.BaseDialogFragment
import com.zj.camera.haiyu.R

/**
 * 加载中对话框：显示一行文字。已显示时再次 show 只更新文字。
 */
class LoadingDialog : BaseDialogFragment() {

    override fun getLayoutId(): Int = R.layout.dialog_loading

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // requireArguments throws when no arguments were set, so the dialog must first be shown
        // through show().
        view.findViewById<TextView>(R.id.tv_loading_text).setText(requireArguments().getInt("resId"))
    }

    fun show(manager: FragmentManager, @StringRes resId: Int, cancelable: Boolean) {
        isCancelable = cancelable
        if (isAdded) {
            view?.findViewById<TextView>(R.id.tv_loading_text)?.setText(resId)
        } else {
            arguments = Bundle().apply { putInt("resId", resId) }
            // showNow commits at once, so a show right after this already sees isAdded true and
            // only swaps the text.
            showNow(manager, "LoadingDialog")
        }
    }

    companion object {
        fun newInstance(): LoadingDialog = LoadingDialog()
    }
}
