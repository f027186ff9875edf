/*
 * Shows a prompt dialog with close, start and skip controls; each one dismisses the fragment and
 * reports to an optional ActionListener. The start control reports onClose, while the close icon
 * and the skip text both report onSkip.
 */
package com.obvator.nvbvhsgd.uyetejshss

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.location.service.locate.DefinitionModule.DpUtils
import com.zj.camera.haiyu.R

class StartPromptDialog : BaseDialogFragment() {

    var listener: ActionListener? = null

    /**
     * Notifies the listener before dismissing, while the other two handlers dismiss first.
     */
    fun onStartClick(view: View) {
        listener?.onClose()
        dismissAllowingStateLoss()
    }


    fun onSkipClick(view: View) {
        dismissAllowingStateLoss()
        listener?.onSkip()
    }

    fun onCloseClick(view: View) {
        dismissAllowingStateLoss()
        listener?.onSkip()
    }

    override fun onStart() {
        super.onStart()
        val params = dialog?.window?.attributes
        if (params != null) {
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT

            params.width = DpUtils.dpToPx(285f)

            // This second assignment sets the final width, so the window ends up 300 dp wide with
            // wrap-content height.
            params.width = DpUtils.dpToPx(300f)
            dialog?.window?.attributes = params
        }
    }

    override fun getLayoutId(): Int {
        return 2131427509
    }

    /**
     * requireView throws when no view exists, so this must run after the layout has been inflated.
     */
    override fun initListener() {
        super.initListener()
        requireView().findViewById<ImageView>(R.id.ivClose).setOnClickListener {
            onCloseClick(it)
        }

        requireView().findViewById<TextView>(R.id.tv_start).setOnClickListener {
            onStartClick(it)
        }

        requireView().findViewById<TextView>(R.id.tv_not_sett).setOnClickListener {
            onSkipClick(it)
        }
    }

    interface ActionListener {
        fun onSkip()
        fun onClose()
    }
}
