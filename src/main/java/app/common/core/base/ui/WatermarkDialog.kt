/*
 * A dialog that asks for watermark text. The title comes from the constructor, cancel only
 * dismisses, and confirm hands the EditText's current text to the listener and then dismisses.
 */
package app.common.core.base.ui

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import com.zj.camera.haiyu.R

/**
 * 输入水印文字的对话框：确定时把输入的文字交给监听者。
 */
class WatermarkDialog(context: Context, private val title: String) : Dialog(context) {

    /**
     * Null until setOnConfirm is called; confirming then still dismisses but reports nothing.
     */
    private var listener: OnConfirmListener? = null

    interface OnConfirmListener {
        fun onConfirm(content: String)
    }

    fun setOnConfirm(listener: OnConfirmListener) {
        this.listener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_watermark)
        findViewById<TextView>(R.id.tv_watermark_dialog_title).text = title
        findViewById<TextView>(R.id.tv_watermark_dialog_cancel).setOnClickListener {
            dismiss()
        }
        findViewById<TextView>(R.id.tv_watermark_dialog_confirm).setOnClickListener {
            // Empty input is passed on as an empty string, and the listener decides what to do
            // with it.
            listener?.onConfirm(findViewById<EditText>(R.id.et_watermark_dialog_content).text.toString())
            dismiss()
        }
    }
}
